package LorbeRo;

/**
 * An RSAPrivateKey: a DER SEQUENCE (tag 48) of nine fields that are always present, followed by
 * one optional trailing element. Fields are written and read in declaration order, so reordering
 * them changes the encoding.
 */
class FilterChain extends DerSequence {
	LeadingField version = new LeadingField();
	DerField modulus = new DerField();
	DerField publicExponent = new DerField();
	DerField privateExponent = new DerField();
	DerField prime1 = new DerField();
	DerField prime2 = new DerField();
	DerField exponent1 = new DerField();
	DerField exponent2 = new DerField();
	DerField coefficient = new DerField();
	OptionalDerField otherPrimeInfos = new OptionalDerField();
	private boolean otherPrimeInfosChecked = false;

	public FilterChain() {
		tag = 48;
	}

	@Override
	public void write(ByteWriter output) throws ServerException {
		ByteWriter body = new ByteWriter();
		version.write(body);
		modulus.write(body);
		publicExponent.write(body);
		privateExponent.write(body);
		prime1.write(body);
		prime2.write(body);
		exponent1.write(body);
		exponent2.write(body);
		coefficient.write(body);
		if (otherPrimeInfos.isPresent()) {
			// The optional element is written as a SEQUENCE (48), the tag decode looks for.
			otherPrimeInfos.setTag(48);
			otherPrimeInfos.write(body);
		}
		body.wrapInTag(tag);
		output.append(body.toByteArray());
	}

	@Override
	protected int decode(byte[] data, int offset) {
		int pos = version.read(data, offset);
		// Decoding stops at the first field that fails and returns that field's position, so the
		// later fields stay unread.
		if (!version.decoded) {
			return pos;
		} else {
			pos = modulus.read(data, pos);
			if (!modulus.decoded) {
				return pos;
			} else {
				pos = publicExponent.read(data, pos);
				if (!publicExponent.decoded) {
					return pos;
				} else {
					pos = privateExponent.read(data, pos);
					if (!privateExponent.decoded) {
						return pos;
					} else {
						pos = prime1.read(data, pos);
						if (!prime1.decoded) {
							return pos;
						} else {
							pos = prime2.read(data, pos);
							if (!prime2.decoded) {
								return pos;
							} else {
								pos = exponent1.read(data, pos);
								if (!exponent1.decoded) {
									return pos;
								} else {
									pos = exponent2.read(data, pos);
									if (!exponent2.decoded) {
										return pos;
									} else {
										pos = coefficient.read(data, pos);
										if (!coefficient.decoded) {
											return pos;
										} else {
											// The probe for the optional element runs only once
											// per instance, and later decodes reuse its result.
											if (!otherPrimeInfosChecked) {
												// If the data ends right after the coefficient, there is
												// no trailing element and nothing is probed.
												if (pos >= data.length) {
													return endDecode(data, pos);
												}
												checkFirstByte(data, pos);
											}

											if (otherPrimeInfos.isPresent()) {
												pos = otherPrimeInfos.read(data, pos);
											}

											return endDecode(data, pos);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// A tag of 48 at this position means the optional trailing element follows.
	private void checkFirstByte(byte[] data, int pos) {
		if (peekTag(data, pos) == 48) {
			otherPrimeInfos.setPresent(true);
		}

		otherPrimeInfosChecked = true;
	}
}
