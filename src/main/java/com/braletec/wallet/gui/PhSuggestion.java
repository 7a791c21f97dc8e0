/*
 * Lets the user pick a phone number from the device contacts or type one. onCreate reads every
 * phone row from the contacts provider into contacts, builds an adapter over suggestions and
 * prepares a popup list under numberField. updateSuggestions uses the current query to refill
 * suggestions from contacts and shows or hides that popup. onItemSelected takes a position in
 * suggestions and copies that contact into the static selected fields and back into numberField.
 * The adapter and the popup's list share the suggestions list, so it is cleared and refilled in
 * place and never replaced.
 */
package com.braletec.wallet.gui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletec.wallet.R;
import com.braletec.wallet.menu.ContactItem;
import com.braletec.wallet.menu.ItemActionListener;
import com.braletec.wallet.menu.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhSuggestion extends BaseActivity implements ItemActionListener{

	ItemAdapter adapter;
	List contacts,suggestions;
	String query;
	/**
	 * Static, so these values belong to the class rather than one screen instance. selectedName
	 * starts as an empty string while the number and photo start as null.
	 */
	static String selectedName="",selectedNumber,selectedPhotoUri;
	EditText numberField=null;
	PopupWindow popupWindow;
	ImageView selectedImage,clearButton;
	TextView selectedText;
	private Button proceedButton;
	private ImageView homeButton,exitButton;
	/**
	 * True for anything Double.parseDouble accepts, such as "12", " 12 " or "1e5". A null argument
	 * raises NullPointerException, which this catch does not handle.
	 */
	public static boolean isNumeric(String str)
	{
	  try
	  {
	    Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	/**
	 * Strips brackets, dashes, spaces and plus signs, then keeps the last ten characters. For
	 * example, "+91 (98765) 43210" becomes "919876543210" and then "9876543210". When fewer than
	 * ten characters remain, substring throws and the stripped text is returned as it is, so
	 * "123-45" gives "12345". A null input fails on the first replace and null is returned.
	 */
	private static String normalizeNumber(String number){
		String normalNumber = number;
		try {
			normalNumber = normalNumber.replace("(", "");
			normalNumber = normalNumber.replace(")", "");
			normalNumber = normalNumber.replace("-", "");
			normalNumber = normalNumber.replace(" ", "");
			normalNumber = normalNumber.replace("+", "");
			normalNumber = normalNumber.substring(normalNumber.length() - 10);
		} catch(Exception e) {
			e.toString();
		}
		return normalNumber;
	}
	//Filter contacts by the typed query and show or hide the suggestion popup
	void updateSuggestions() {
		// Cleared in place because the adapter was built on this same list object.
		suggestions.clear();
		for (Object item : contacts) {
			ContactItem citem = (ContactItem) item;
			// Names match on a case-insensitive prefix, numbers on a plain prefix. An empty query
			// therefore matches every contact.
			if (citem.getName().toLowerCase().startsWith(query.toLowerCase()) || citem.getNumber().startsWith(query)) {
				suggestions.add(citem);
			}
		}
		adapter.notifyDataSetChanged();
		// The popup field is null after dismissPopupWindow or a failed creation, so a fresh popup
		// is built here when needed.
		if (!suggestions.isEmpty()) {
			try {
				if (popupWindow != null) {
					if (!popupWindow.isShowing()) popupWindow.showAsDropDown(numberField);
				} else {
					popupWindow = createPopupWindow();
					popupWindow.showAsDropDown(numberField);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			dismissPopupWindow();
		}
	}
	/**
	 * Builds a popup whose list view is bound to the shared adapter, so notifyDataSetChanged in
	 * updateSuggestions also refreshes a popup that is already showing. It returns null if
	 * inflation or setup throws.
	 */
	final PopupWindow createPopupWindow() {
		PopupWindow popup = null;
		
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.activity_listview, null);
			popup = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			ListView lv = (ListView) v.findViewById(R.id.listView);
			lv.setAdapter(adapter);
			
			// INPUT_METHOD_NEEDED lets the popup sit alongside the soft keyboard while the user
			// types.
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popup.setOutsideTouchable(true);
			popup.setAnimationStyle(android.R.style.Widget_PopupWindow);
			popup.setTouchInterceptor(new PhTouchListener(PhSuggestion.this));
			// setElevation exists only from API 21.
			if (Build.VERSION.SDK_INT >= 21) {
				popup.setElevation(20);
			}
		} catch(Exception e) {
			e.printStackTrace();
			popup = null;
		}
				
		return popup;
	}
	/**
	 * Always clears the field, so the next updateSuggestions builds a new popup.
	 */
	final void dismissPopupWindow() {
		try {
			if (popupWindow!=null && popupWindow.isShowing()) popupWindow.dismiss();
			popupWindow=null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds one ContactItem per phone row. A contact with two numbers therefore appears twice, each
	 * with the same name and photo. An exception stops the scan and keeps whatever items were
	 * already added.
	 */
	private void loadContacts() {
		Cursor phones;
		
		try {
			//Name Key
		    String name=ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
		    //Number Key
		    String phoneNumber=ContactsContract.CommonDataKinds.Phone.DATA1;
		    //Image Key
		    String image=ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI;
		    ContentResolver cr = this.getContentResolver();
		     phones = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null );
		   //iterate over contacts
		    while ( phones.moveToNext() ) {
		        //get contact Name
		        String contactName = phones.getString(phones.getColumnIndex(name));
		        //get contact Number
		        String contactNumber=phones.getString(phones.getColumnIndex(phoneNumber));
		        //get contact Image
		        String contactImageUri = phones.getString(phones.getColumnIndex(image));

		        // Stored numbers are reduced to their last ten characters, so prefix matching in
		        // updateSuggestions compares against the same form a user types.
		        contactNumber = normalizeNumber(contactNumber);
		        ContactItem citem = new ContactItem(contactName,contactNumber,contactImageUri);
		        contacts.add(citem);
		    }
		    //close cursor - release any resources
		    phones.close();
		}catch(Exception e) {
			new StringBuilder("Exception : ").append(e);
		}
	}
	
	@Override
	public final void onItemSelected(int position) {
		numberField.clearFocus();
		numberField.setText("");
		dismissPopupWindow();
		//Hide  Keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
        
		// The position indexes suggestions, the list the adapter shows, not contacts.
		ContactItem citem = (ContactItem) suggestions.get(position);
		selectedName = citem.getName();
		selectedNumber = citem.getNumber();
		selectedPhotoUri = citem.getPhotoUri();
		new StringBuilder("Name : ").append(selectedName);
		new StringBuilder("Number : ").append(selectedNumber);
		selectedText.setText(selectedName);
		// Setting the text may fire numberField's text watcher. The dismissPopupWindow call that
		// follows closes whatever popup is showing after that change.
		numberField.setText(selectedNumber);
		dismissPopupWindow();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set Contents
		setContentView(R.layout.activity_suggestion);
		
		//Load Contacts
		contacts = new ArrayList<ContactItem>();
		// Both lists must exist before loadContacts fills contacts and before the adapter is built
		// on suggestions.
		suggestions = new ArrayList<ContactItem>();
		loadContacts();
		
		numberField = (EditText) findViewById(R.id.toNumber);
		selectedImage = (ImageView) findViewById(R.id.selectedImage);
		selectedText = (TextView) findViewById(R.id.selectedText);
		proceedButton = (Button) this.findViewById(R.id.btnproc);
		clearButton =(ImageView) findViewById(R.id.btnclr);
		clearButton.setVisibility(View.GONE);
		
		//Preset the phone no.
		String presetNumber = getIntent().getStringExtra("BenMobNo");
		// The number comes from the "BenMobNo" extra. When the extra is absent, setText(null)
		// leaves the field empty.
		numberField.setText(presetNumber);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		homeButton = (ImageView)findViewById(R.id.home);
		exitButton = (ImageView)findViewById(R.id.exit);
		homeButton.setVisibility(View.VISIBLE);
		exitButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new PhCancelListener(this));
		exitButton.setOnClickListener(new PhExitClickListener(this));
		//Set Button Listener
		proceedButton.setOnClickListener(new PhConfirmListener(this));
		clearButton.setOnClickListener(new PhClearListener(this));
		// The adapter must exist before createPopupWindow, which binds the popup's list to it.
		adapter = new ItemAdapter(PhSuggestion.this,R.layout.activity_list,suggestions);
		popupWindow = createPopupWindow();
		
		//Set Text Change Listener
		numberField.addTextChangedListener(new PhTextWatcher(this));		
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps an open popup from outliving the activity's window.
		dismissPopupWindow();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
