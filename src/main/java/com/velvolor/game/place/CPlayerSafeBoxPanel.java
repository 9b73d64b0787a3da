/*
 * Lets a verified player move chips between the available balance and a locked safe-box balance.
 * init fetches both balances and a verification text with PLAYER_PROFILE, and layoutUI rebuilds
 * the form from them. Each successful lock or unlock calls init again, which refreshes the shown
 * balances. Locking needs only a valid amount. Unlocking also goes through the phone verifier and
 * sends the returned code. When phone verification is required and the player is unverified, a
 * notice replaces the form.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedHashMap;
import java.util.Map;

public class CPlayerSafeBoxPanel extends VisTable {
	private final VisValidatableTextField amountField;
	private final FormValidator validator;
	
	public CPlayerSafeBoxPanel() throws Exception {
		amountField = new VisValidatableTextField();
		amountField.setMessageText(getString("AMOUNT"));
		
		// The amount must be present, must be a long number, and must pass valueGreaterThan with a
		// threshold of 1.
		validator = new FormValidator(null);
		validator.notEmpty(amountField, GU.getString("REQUIRED"));
		validator.longNumber(amountField, GU.getString("NUMBER_ONLY"));
		validator.valueGreaterThan(amountField, getString("AMOUNT_VIOLATED_TOO_SMALL"), 1, true);
		
		init();
	}
	
	public void init() throws Exception {
		OutboundMessage out = new OutboundMessage("PLAYER_PROFILE");
		out.writeLong(GU.getCPlayer().getId());
		// This is the profile message with 0xFB in this byte and two empty strings; the reply
		// carries the two balances and the verification text.
		out.writeByte((byte) 0xFB);
		out.writeAscii("");
		out.writeAscii("");
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				final long chipBalance = in.readLong();
				final long lockedChipBalance = in.readLong();
				final String verifyDesc = in.readAscii();

				layoutUI(chipBalance, lockedChipBalance, verifyDesc);
			}
		}, true, true);
	}
	
	private void layoutUI(final long chipBalance, final long lockedChipBalance, final String verifyDesc) {
		clearChildren();
		CPlayer cPlayer = GU.getCPlayer();
		// The notice receives a callback that retries this layout with the values already fetched.
		if (App.phoneVerificationRequired && !cPlayer.isVerified()) {
			UI.addPhoneVerificationRequiredMessage("SAFE_BOX", this,
					() -> layoutUI(chipBalance, lockedChipBalance, verifyDesc));
			return;
		}

		defaults().space(16);
		
		final VisLabel fullName = new VisLabel(getString("FULL_NAME") + ": " + cPlayer.getFullName());
		final VisLabel chipBal = new VisLabel(getString("CHIP_BAL") + ": " + StringUtil.formatMoney(chipBalance));
		final VisLabel lockedChipBal = new VisLabel(getString("LOCKED_CHIP_BAL") + ": " + StringUtil.formatMoney(lockedChipBalance));
		
		final VisCheckBox lockChipBal = new VisCheckBox(getString("ACTION.1"));
		lockChipBal.getLabelCell().padLeft(8);
		final VisCheckBox unlockChipBal = new VisCheckBox(getString("ACTION.2"));
		unlockChipBal.getLabelCell().padLeft(8);
		
		final VisLabel action = new VisLabel(getString("ACTION"));
		
		add(fullName).colspan(3).left().row();
		add(chipBal).colspan(3).left().row();
		add(lockedChipBal).colspan(3).left().row();
		add(action);
		add(lockChipBal).padLeft(16);
		add(unlockChipBal).padLeft(16).row();
		
		// The button group makes the two checkboxes mutually exclusive, and lock is the default
		// choice.
		final ButtonGroup<VisCheckBox> actionGroup = new ButtonGroup<>();
		actionGroup.add(lockChipBal);
		actionGroup.add(unlockChipBal);
		lockChipBal.setChecked(true);
		
		// The field is shared across layouts, so it is emptied each time and the previous amount
		// is gone after a refresh.
		amountField.setText("");
		add(amountField).size(480, 66).colspan(5).padTop(16).row();
		
		
		add(UI.createTextButton(getString("EXECUTE"), Artist.getActionButtonStyle(), () -> {
			validator.validate();
			if (validator.isFormInvalid()) return;
			
			final boolean lockChoice = actionGroup.getChecked() == lockChipBal;
			// Spaces are stripped before parsing, so "1 000 000" becomes 1000000.
			final long amount = Long.parseLong(StringUtil.replaceAll(amountField.getText(), " ", ""));
			
			if (lockChoice) {
				// The amount is checked against the balance fetched at the last layout, not a
				// value re-read at click time.
				if (amount > chipBalance) {
					GU.alert(getString("SHOULD_NOT_EXCEED_AVAILABLE_BAL").replaceAll("<%p>", StringUtil.formatMoney(chipBalance)), 0);
					return;
				}
				
				OutboundMessage out = new OutboundMessage("LOCK_CHIP_BAL");
				out.writeLong(amount);
				
				GU.send(out, new ResponseProcessor() {
					@Override
					public void process(InboundMessage in) throws Exception {
						init();
						
						GU.alert(StringUtil.replaceAll(getString("COMPLETED.1"), "<%p>", StringUtil.formatMoney(amount)), 0);
					}
				}, true, true);
			}
			else {
				if (amount > lockedChipBalance) {
					GU.alert(getString("SHOULD_NOT_EXCEED_LOCKED_BAL").replaceAll("<%p>", StringUtil.formatMoney(lockedChipBalance)), 0);
					return;
				}
				
				PhoneVerifier phoneVerifier = GU.getApp().getPhoneVerifier();
				// The LinkedHashMap keeps the detail rows in insertion order for the verifier.
				Map<String, String> details = new LinkedHashMap<>();
				details.put(GU.getString("CPLAYER_SAFE_BOX.UNLOCK_AMOUNT"), StringUtil.formatMoney(amount));
				phoneVerifier.verify(GU.getString("CPLAYER_SAFE_BOX.CONFIRM.3", StringUtil.formatMoney(amount)),
						details,
						verifyDesc,
						(code) -> {
							// With a null or empty code, nothing is sent.
							if (code == null || code.isEmpty()) return;
							
							OutboundMessage out = new OutboundMessage("UNLOCK_CHIP_BAL");
							out.writeLong(amount);
							out.writeLongAscii(code);
							
							GU.send(out, new ResponseProcessor() {
								@Override
								public void process(InboundMessage in) throws Exception {
									// Refreshing reloads the balances and rebuilds the form;
									// unlike locking, no message follows an unlock.
									init();
								}
							}, true, true);
						});
			}
		})).colspan(5).size(360, 66).padTop(16);
	}
	
	/**
	 * Keys are namespaced, e.g. "AMOUNT" becomes "CPLAYER_SAFE_BOX.AMOUNT".
	 */
	static String getString(String key) {
		return GU.getString("CPLAYER_SAFE_BOX." + key);
	}
}
