/*
 * Declares what a screen must offer, with no state or behaviour of its own. Some members give the
 * user feedback: messages, errors, progress, timed or detailed views and confirmations. Others set
 * text such as labels, captions, subtitles, badges, hints, footers, placeholders and notes. The
 * rest control input and lifetime: enabling, disabling, focus, selection, keyboard, clearing,
 * resetting, refreshing, reloading, hiding, dismissing and ending the flow.
 */
package com.braletec.wallet.gui;

public interface ScreenView {

	
	public void showMessage(String address,String handle);
	
	public void showError(String error);
	
	public void setValues(String title, String message, String positiveButton,
			String negativeButton, String type);
	
	public void enable();
	
	public void dismiss();

	public void hide();
	
	public void setLabel(String mobileNumber, String accountNumber);
	
	public void setCaption(String qrInfo, String payeeName);

	public void setTitle2(String cardLabel);

	public void showTimed(String pageName, String pageData, String pageTitle,
			int mode);

	public void disable();
	
	public void setStatus(String mobileNumber);

	public void showProgress();

	public void setSubtitle(String subtitle);

	public void resetForm();

	public void showDetailed(String response, String evtName, String nxtEvent,
			String key, String autoInput);

	public void setBadge(String bankName);

	public void setHint(String appInfo, String bankInfo, String parentTitle);

	public void setFooter(String scanData, String qrName);

	public void clear();

	public void selectAll();

	public void setPlaceholder(String response);

	public void setNote(String dateFieldName);

	public void focus();

	public void showKeyboard();

	public void setFields(String msg, String note, String editPayload,
			String detailPayload, String type);

	public void showConfirm(String firstValue, String secondValue, String action);

	public void refresh();

	public void finishFlow();


	public void reload();

	public void hideKeyboard();

}
