/*
 * Runs a phone-number check whose SMS sending and code checking are left to subclasses. verify
 * either reports "SmsMo" to the callback at once, or stores the preset number and callback and
 * opens a PhoneVerifierDialog. That dialog keeps one fixed-size cell and swaps its content between
 * a number-entry form, a "verifying" status view and a code-entry form. Its buttons call the
 * abstract startVerificationProcess, verifyPhoneNumberWithCode and resendVerificationCode. The
 * outer fields phoneNumber, phoneNumberFixed and dialog are shared with the inner dialog, so
 * verify must set them before the dialog's views are built.
 */
package com.velvolor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.dic.Dic;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class FirebasePhoneVerifierBase implements PhoneVerifier {
	/**
	 * Callback from the latest verify call; each call overwrites it, and this class never invokes
	 * the stored field itself.
	 */
	protected ArgCallback<String> callback;
    /**
     * Either the preset number or one built by the send button as "+", the country code and the
     * typed text, e.g. 44 and "7700900123" give "+447700900123".
     */
    protected String phoneNumber;
    protected PhoneVerifierDialog dialog;
    /**
     * True when a non-empty preset number was given; the entry form is then skipped and
     * verification starts as soon as the dialog builds its UI.
     */
    protected boolean phoneNumberFixed;
    
    @Override
	public void verify(String title, Map details, String presetPhoneNumber, ArgCallback<String> callback) {
		Dic appData = App.appData;
		// Only a stored value that parses as true, ignoring case, selects SMS-MO; the callback
		// then gets "SmsMo", no dialog opens and no field is changed.
		if (appData != null && Boolean.parseBoolean(StringUtil.nvlEx(
				appData.getString("UseSmsMoVerification"), "false"))) {	// use SMS-MO verification
			// An exception thrown by the callback goes to GU.handleException instead of
			// propagating to the caller of verify.
			try { callback.call("SmsMo"); } catch(Exception e) { GU.handleException(e); }
			return;
		}
    	phoneNumber = presetPhoneNumber;
		// A null or empty preset both mean the user must type a number.
		phoneNumberFixed = presetPhoneNumber != null && !presetPhoneNumber.isEmpty();
    	this.callback = callback;
    	
        // The field is assigned before showDialog runs, and the dialog's views and button handlers
        // reach the dialog through it.
        GU.showDialog(dialog = new PhoneVerifierDialog(title, details));
    }
    
    /**
     * Uses phoneNumber; the dialog shows the verifying status before calling it.
     */
    public abstract void startVerificationProcess();
    protected abstract String getTelephonyCountryCode();
    protected abstract Set<String> getSupportedRegions();
    /**
     * Used both to label each region in the list and to build the dialled prefix.
     */
    protected abstract int getCountryCodeForRegion(String regionCode);
    public abstract void verifyPhoneNumberWithCode(String code);
    public abstract void resendVerificationCode();
    
    public class PhoneVerifierDialog extends AppDialog {
    	public Cell mainCell;
    	public Map<String, String> map;
    	
		public PhoneVerifierDialog(String title, Map map) {
			super(title, false);
			this.map = map;
		}

		@Override
		protected void createUI(Table p) {
			// Every view replaces this cell's actor, so only one view shows at a time.
			mainCell = p.add().size(680, 480);
			
			if (phoneNumberFixed) {
				// With a fixed number the form is bypassed and sending starts right away.
				dialog.displayVerifyingStatus();
				startVerificationProcess();
			} else {
				promptPhoneNumber();
			}
		}
		
		public void promptOTP() {
			final FormValidator fv = new FormValidator(null);
			final VisValidatableTextField otpField = new VisValidatableTextField("", "otp");
			otpField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"));
			fv.notEmpty(otpField, GU.getString("REQUIRED"));
			fv.integerNumber(otpField, GU.getString("NUMBER_ONLY"));
			final VisTextButton verifyBtn = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.VERIFY"), "btn_yellow", () -> {
				fv.validate();
				// If the code is empty or not an integer, nothing is sent.
				if (fv.isFormInvalid()) return;
				verifyPhoneNumberWithCode(otpField.getText());
			});
			final VisTextButton resendBtn = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.RESEND_SMS"), "btn_yellow", () -> {
				// Resending swaps the code form for the status view, so the code form must be
				// built again to enter a new code.
				dialog.displayVerifyingStatus();
				resendVerificationCode();
			});
			final Table table = new Table().pad(16);
			table.defaults().space(16);
			addAdditionInfo(table);
			final String otp = GU.getString("SMS_PHONE_VERIFY.GUIDE_OTP");
			final VisLabel otpLabel = new VisLabel(otp, "m-medium");
			otpLabel.setWrap(true);
			otpLabel.setAlignment(Align.center);
			table.add(otpLabel).growX().row();
			table.add(otpField).growX().row();
			final Table inTable = new Table();
			inTable.defaults().space(16);
			inTable.add(verifyBtn).growX().uniformX();
			inTable.add(resendBtn).growX().uniformX().row();
			table.add(inTable).pad(-5).growX().row();
			mainCell.setActor(table);
		}
		
		public void promptPhoneNumber() {
			final FormValidator fv = new FormValidator(null);
			final VisValidatableTextField phoneField = new VisValidatableTextField();
			phoneField.setAlignment(Align.left);
			phoneField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_PHONE"));
			fv.notEmpty(phoneField, GU.getString("REQUIRED"));
			final Label.LabelStyle countryCodeStyle = new Label.LabelStyle();
			countryCodeStyle.background = GU.getDrawable("textfield");
			countryCodeStyle.font = GU.getFont("medium");
			countryCodeStyle.fontColor = new Color(0x000000ff);
			final VisLabel countryCodeLabel = new VisLabel("", countryCodeStyle);
			countryCodeLabel.setAlignment(Align.right);
			final VisSelectBox<SelectBoxItem<String>> countryCodeSelectBox = new VisSelectBox<>();
			countryCodeSelectBox.setAlignment(Align.right);
			final Array<SelectBoxItem<String>> countryCodeList = new Array<>();
			final Set<String> regionCodes = getSupportedRegions();
			Locale enLocale = new Locale("en", "US");
			SelectBoxItem<String> defaultItem = null;
			String thisTelephonyCode = getTelephonyCountryCode();
			// Uppercased so it can match region codes exactly.
			if (thisTelephonyCode != null) thisTelephonyCode = thisTelephonyCode.toUpperCase();
			for(String regionCode : regionCodes) {
				Locale regionLocale = new Locale("", regionCode);
				int countryCode = getCountryCodeForRegion(regionCode);
				// The English country name plus the prefix, e.g. if getCountryCodeForRegion
				// returns 49 for "DE", the item reads "Germany (+49)".
				String itemName = regionLocale.getDisplayCountry(enLocale) + " (+" + countryCode + ")";
				SelectBoxItem<String> item = new SelectBoxItem<String>(itemName, regionCode);
				countryCodeList.add(item);
				// The default starts as the first region the set yields and is replaced by any
				// region equal to the telephony code; with order "US", "KR" and telephony "kr", KR
				// ends selected.
				if (defaultItem == null || item.getValue().equals(thisTelephonyCode)) {
					defaultItem = item;
				}
			}			
			countryCodeSelectBox.setItems(countryCodeList);
			final ChangeListener listener = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					SelectBoxItem<String> selected = countryCodeSelectBox.getSelected();
					if (selected == null) {
						countryCodeLabel.setText("");
					} else {
						int countryCode = getCountryCodeForRegion(selected.getValue());
						countryCodeLabel.setText("+" + countryCode);
					}
				}
			};
			// The selection is set before the listener is attached, so the listener is then called
			// by hand to fill the prefix label; its body ignores both null arguments.
			countryCodeSelectBox.setSelected(defaultItem);
			countryCodeSelectBox.addListener(listener);
			listener.changed(null, null);
			final VisTextButton sendBtn = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.SEND_SMS"), "btn_yellow", () -> {
				if (!phoneNumberFixed) {
					fv.validate();
					if (fv.isFormInvalid()) return;
					SelectBoxItem<String> selected = countryCodeSelectBox.getSelected();
					// With no selection the handler stops here, before phoneNumber is changed.
					if (selected == null) throw new Exception("Please select a country");
					int countryCode = getCountryCodeForRegion(selected.getValue());
					// The typed text is appended as entered, with no stripping of spaces or a
					// leading zero.
					phoneNumber = "+" + countryCode + phoneField.getText();
				}
				dialog.displayVerifyingStatus();
				startVerificationProcess();
			});
			final Table table = new Table().pad(16);
			table.defaults().space(16);
			addAdditionInfo(table);

			String txt;
			if (phoneNumberFixed) {
				final String otp = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_FIXED");
				StringBuilder fixedPhoneNumber = new StringBuilder();
				// All but the last four characters become '*', e.g. "+447700900123" shows nine
				// stars then "0123"; four characters or fewer show in full.
				if (phoneNumber.length() > 4) {
					for (int i = 0; i < phoneNumber.length() - 4; ++i) fixedPhoneNumber.append("*");
					fixedPhoneNumber.append(phoneNumber.substring(phoneNumber.length() - 4));
				} else {
					fixedPhoneNumber = new StringBuilder(phoneNumber);
				}
				// Puts the masked number in place of the $fixedPhoneNumber$ placeholder in the
				// guide text.
				txt = StringUtil.replaceAll(
					otp,
					"$fixedPhoneNumber$",
					fixedPhoneNumber.toString());
			} else {
				txt = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_REQUIRED");
			}
			final VisLabel phoneLabel = new VisLabel(txt, "m-" + (phoneNumberFixed ? "large" : "medium"));
			phoneLabel.setWrap(true);
			phoneLabel.setAlignment(Align.center);
			table.add(phoneLabel).growX().row();
			// The country selector and number field appear only when the number was not preset.
			if (!phoneNumberFixed) {
				final Table inTable = new Table();
				inTable.defaults().space(16);
				inTable.add(countryCodeSelectBox).colspan(2).growX().row();
				inTable.add(countryCodeLabel).width(96);
				inTable.add(phoneField).growX();
				table.add(inTable).width(520).row();
			}
			final String sendSms = GU.getString("SMS_PHONE_VERIFY.GUIDE_SEND_SMS");
			final VisLabel sendSmsLabel = new VisLabel(sendSms, "m-medium");
			sendSmsLabel.setWrap(true);
			sendSmsLabel.setAlignment(Align.center);
			table.add(sendSmsLabel).growX().row();
			table.add(sendBtn).width(520).pad(-5).row();
			mainCell.setActor(table);
		}
		
		public void displayVerifyingStatus() {
			final Table table = new Table().pad(16);
			table.defaults().space(16);
			addAdditionInfo(table);
			final String sendSms = GU.getString("SMS_PHONE_VERIFY.GUIDE_VERIFYING");
			StringBuilder fixedPhoneNumber = new StringBuilder();
			// Needs phoneNumber to be non-null, which holds after a preset or after the send
			// button has built it.
			if (phoneNumber.length() > 4) {
				for (int i = 0; i < phoneNumber.length() - 4; ++i) fixedPhoneNumber.append("*");
				fixedPhoneNumber.append(phoneNumber.substring(phoneNumber.length() - 4));
			} else {
				fixedPhoneNumber = new StringBuilder(phoneNumber);
			}
			String txt = StringUtil.replaceAll(
				sendSms,
				"$fixedPhoneNumber$",
				fixedPhoneNumber.toString());
			// The style name becomes "m-large" for a preset number and "m-medium" otherwise.
			final VisLabel label = new VisLabel(txt, "m-" + (phoneNumberFixed ? "large" : "medium"));
			label.setWrap(true);
			label.setAlignment(Align.center);
			table.add(label).growX().row();
			mainCell.setActor(table);
		}
		
		/**
		 * Adds one wrapped, left-aligned row per map entry, reading "key: value", or just the key
		 * when the value is null or empty; a null map adds nothing.
		 */
		private void addAdditionInfo(Table table) {
			if (map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String value = entry.getValue();
					VisLabel label = new VisLabel(entry.getKey() + (value == null || value.isEmpty() ? "" : (": " + value)));
					label.setWrap(true);
					label.setAlignment(Align.left);
					table.add(label).growX().row();
				}
			}
		}
    }
    
}
