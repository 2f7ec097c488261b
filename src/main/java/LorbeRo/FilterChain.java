package LorbeRo;

/**
 * A DER SEQUENCE (tag 48) of nine fields that are always present, followed by one optional
 * trailing element. Fields are written and read in declaration order, so reordering them changes
 * the encoding.
 */
class FilterChain extends DerSequence {
	LeadingField encode = new LeadingField();
	DerField headerFilter = new DerField();
	DerField bodyFilter = new DerField();
	DerField lengthFilter = new DerField();
	DerField offsetFilter = new DerField();
	DerField flagFilter = new DerField();
	DerField paddingFilter = new DerField();
	DerField tailFilter = new DerField();
	DerField footerFilter = new DerField();
	OptionalDerField checksum = new OptionalDerField();
	private boolean headerChecked = false;

	public FilterChain() {
		tag = 48;
	}

	@Override
	public void write(ByteWriter output) throws ServerException {
		ByteWriter body = new ByteWriter();
		encode.write(body);
		headerFilter.write(body);
		bodyFilter.write(body);
		lengthFilter.write(body);
		offsetFilter.write(body);
		flagFilter.write(body);
		paddingFilter.write(body);
		tailFilter.write(body);
		footerFilter.write(body);
		if (checksum.isPresent()) {
			// The optional element is written as a SEQUENCE (48), the tag decode looks for.
			checksum.setTag(48);
			checksum.write(body);
		}
		body.wrapInTag(tag);
		output.append(body.toByteArray());
	}

	@Override
	protected int decode(byte[] data, int offset) {
		int pos = encode.read(data, offset);
		// Decoding stops at the first field that fails and returns that field's position, so the
		// later fields stay unread.
		if (!encode.decoded) {
			return pos;
		} else {
			pos = headerFilter.read(data, pos);
			if (!headerFilter.decoded) {
				return pos;
			} else {
				pos = bodyFilter.read(data, pos);
				if (!bodyFilter.decoded) {
					return pos;
				} else {
					pos = lengthFilter.read(data, pos);
					if (!lengthFilter.decoded) {
						return pos;
					} else {
						pos = offsetFilter.read(data, pos);
						if (!offsetFilter.decoded) {
							return pos;
						} else {
							pos = flagFilter.read(data, pos);
							if (!flagFilter.decoded) {
								return pos;
							} else {
								pos = paddingFilter.read(data, pos);
								if (!paddingFilter.decoded) {
									return pos;
								} else {
									pos = tailFilter.read(data, pos);
									if (!tailFilter.decoded) {
										return pos;
									} else {
										pos = footerFilter.read(data, pos);
										if (!footerFilter.decoded) {
											return pos;
										} else {
											// The probe for the optional element runs only once
											// per instance, and later decodes reuse its result.
											if (!headerChecked) {
												// If the data ends right after the footer, there is
												// no trailing element and nothing is probed.
												if (pos >= data.length) {
													return endDecode(data, pos);
												}
												checkFirstByte(data, pos);
											}

											if (checksum.isPresent()) {
												pos = checksum.read(data, pos);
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
			checksum.setPresent(true);
		}

		headerChecked = true;
	}
}
