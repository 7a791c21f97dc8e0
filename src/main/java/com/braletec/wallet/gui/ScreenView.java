package com.braletec.wallet.gui;

/**
 * Display contract that a screen implements, so callers can drive prompts, values and progress
 * without knowing the concrete activity.
 */
public interface ScreenView {

	
	public void showMessage(String title,String message);
	
	public void showError(String error);
	
	/**
	 * The five values are positional, and each implementation fixes what each position means.
	 */
	public void setValues(String Value1, String Value2, String Value3,
			String Value4, String Value5);
	
	public void enable();
	
	public void dismiss();

	public void hide();
	
	public void setLabel(String label, String name);
	
	public void setCaption(String caption1, String caption);

	public void setTitle2(String cardLabel);

	public void showTimed(String string, String mpinPrompt, String string2,
			int i);

	public void disable();
	
	public void setStatus(String string);

	public void showProgress();

	public void setSubtitle(String string);

	public void resetForm();

	public void showDetailed(String string, String card, String verification,
			String string2, String string3);

	public void setBadge(String string);

	public void setHint(String string, String string2, String none);

	public void setFooter(String string, String none);

	public void clear();

	public void selectAll();

	public void setPlaceholder(String promptPhoneOtp);

	public void setNote(String string);

	public void focus();

	public void showKeyboard();

	public void setFields(String leftInfo, String noneAvailable, String mobile,
			String primaryActionLabel, String primaryActionCode);

	public void showConfirm(String title, String message, String dismiss);

	public void refresh();

	public void finishFlow();


	public void reload();

	public void hideKeyboard();

}
