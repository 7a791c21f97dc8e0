package com.braletec.wallet.gui;

/**
 * A bank offered by the bank picker: its IFSC and its name
 */
final class BankInfo {

	private String ifsc;
	private String name;

	BankInfo(String ifsc, String name) {
		this.ifsc = ifsc;
		this.name = name;
	}

	String getIfsc() {
		return ifsc;
	}

	String getName() {
		return name;
	}
}
