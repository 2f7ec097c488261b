package LorbeRo;

/**
 * Where a certificate is to be loaded from: the store's bytes, its type and the subject to pick.
 */
class CertificateBuilder {
	byte[] store;
	int storeType;
	String subject;

	void setStore(byte[] store) {
		this.store = store;
	}

	void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	void setSubject(String subject) {
		this.subject = subject;
	}
}
