/*
 * Shows a dialog of buyable avatars in a scrollable grid that is filled page by page from the
 * server, with buttons to upload the player's own picture instead. createUI sets the grid geometry
 * and starts the first load. Each LIST_AVATAR reply becomes buttons that addAvatarButton places,
 * and the reply also stores the next start index. A scroll listener asks for the following page at
 * the bottom of the pane until fullyLoaded is set. Clicking an avatar sends BUY_AVATAR.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.Shader;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;

public class BuyAvatarDialog extends AppDialog {
	private float avatarWidth;
	private int colCount;
	private VisTable avatarTable;
	private LinkedList<Button> avatarButtons;
	private ScrollPane scrollPane;
	private short previousIndex;
	private short nextIndex;
	/**
	 * loaded allows only one initial listing per dialog instance; fullyLoaded stops any further
	 * page requests.
	 */
	private boolean loaded;
	private boolean fullyLoaded;
	
	public BuyAvatarDialog() {
		super(GU.getString("CHANGE_AVATAR"), true);
		avatarTable = new VisTable();
		avatarButtons = new LinkedList<>();
		loaded =
		fullyLoaded = false;
		
		avatarTable.defaults().space(16);
		avatarTable.top().left();
		scrollPane = new ScrollPane(avatarTable);
		scrollPane.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				// A percent of 1 means the pane is scrolled to the very bottom, which triggers the
				// fetch of the next page.
				if (scrollPane.getScrollPercentY() == 1) {
					try {
						if (!fullyLoaded) {
							loadData(nextIndex);
						}
					}
					catch (Exception e) {
						GU.handleException(e);
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void createUI(Table dialogTable) {
		dialogTable.add(scrollPane).size(1080, 560).row();
		// Or the player's own picture, from the gallery or, where the device has one, the camera.
		addButton("UPLOAD_AVATAR", 2, () -> {
			cancel();
			GU.getApp().uploadAvatar(false, this::hide);
		});
		if (GU.getGalleryChooser().canTakeFromCamera()) {
			addButton("TAKE_PHOTO", 2, () -> {
				cancel();
				GU.getApp().uploadAvatar(true, this::hide);
			});
		}
		
		// These are set before the first load because addAvatarButton uses colCount for row breaks
		// and avatarWidth for cell width. With 6 columns and 16 spacing, (1080 - 80) / 6 is int
		// arithmetic and gives 166.
		colCount = 6;
		avatarWidth = (1080 - 16 * (colCount - 1)) / colCount;
		
		if (!loaded) {
			loadData();
			loaded = true;
		}
	}
	
	private void loadData() {
		try {
			fullyLoaded = false;
			// Clearing first keeps a fresh listing from index 1 from being appended to old
			// buttons.
			avatarTable.clearChildren();
			avatarButtons.clear();
			loadData((short) 1);
		}
		catch (Exception e) {
			GU.handleException(e);
		}
	}
	
	public void loadData(short startIndex) throws Exception {
		OutboundMessage out = new OutboundMessage("LIST_AVATAR");
		// The request carries a fixed ascii field, the start index and a page size of 18.
		out.writeAscii("1");
		out.writeShort(startIndex);
		out.writeByte((byte) 18);
		
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				byte count = in.readByte();
				for (byte i = 0; i < count; i++) {
					// Each entry is read as id, name and cost, in the order the server writes
					// them.
					final short avatarId = in.readShort();
					final String avatarName = in.readAscii();
					final short avatarCost = in.readShort();
					
					Button button = new Button(VisUI.getSkin(), "default") {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							// The shader is picked by state: disabled wins over pressed, and
							// pressed wins over hover. It is reset to null after drawing so later
							// actors draw with the default shader.
							if (isDisabled()) {
								batch.setShader(Shader.grayScale());
							}
							else if (isPressed()) {
								batch.setShader(Shader.darken());
							}
							else if (isOver()) {
								batch.setShader(Shader.lighten());
							}
							
							super.draw(batch, parentAlpha);
							batch.setShader(null);
						}
					};
					button.pad(12, 16, 12, 16);
					
					button.add(UI.createAvatarImage(avatarId))
							.width(128).height(128).pad(16).colspan(2).row();
					GU.addClickCallback(button, new Callback() {
						@Override
						public void call() throws Exception {
							buyAvatar(avatarId, avatarName, avatarCost);
						}
					});
					addAvatarButton(button);
				}
				
				previousIndex = in.readShort();
				nextIndex = in.readShort();
				
				// A page counts as the last one when the next index is negative or advances by
				// fewer than 18. For example, start 1 with next 19 keeps paging, while start 1
				// with next 12 stops.
				fullyLoaded = nextIndex < 0 || (nextIndex - startIndex) < 18;
			}
		}, true, true);
	}
	
	private void buyAvatar(final short avatarId, String avatarName, short avatarCost) throws Exception {
		OutboundMessage out = new OutboundMessage("BUY_AVATAR");
		out.writeShort(avatarId);
		
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) {
				// The reply body is not read; its arrival alone updates the local avatar and
				// closes the dialog.
				GU.getCPlayer().setAvatarId(avatarId);
				hide();
			}
		}, true, true);
	}
	
	public void addAvatarButton(Button button) {
		avatarButtons.add(button);
		avatarTable.add(button).width(avatarWidth);
		
		// The row breaks after every colCount-th button, e.g. after the 6th and the 12th.
		if (avatarButtons.size() % colCount == 0) {
			avatarTable.row();
		}
	}
}
