/*
 * Shows a floating, expandable hub of mini-game shortcuts whose buttons and icons come from the
 * lobby config, plus a small countdown badge fed by the server. createContent builds a circular
 * background, turns each child of the config's MiniGameButton node into a button through
 * addTaggedButton and lays the buttons out on a ring. updateState then animates the close button,
 * the countdown and the container between the open (state 1) and collapsed (state 0) layouts.
 * Tapping the close button or any game button collapses the hub first, and a game button then
 * opens its URI.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class MiniGameContainer extends FloatAccordion {

	private List<Button> miniGameButtons;
	private Button closeButton;
	private Texture texture;
	/**
	 * Created in createContent; updateState and the server reply in updateCountdown both use it,
	 * so they expect content to have been built first.
	 */
	public DigitalCountdown countdown;

	public MiniGameContainer() {
		super("mini_game");
		updateCountdown();
		// Closing forces state 0 and runs the same collapse path as a bubble tap that is not
		// redirected to a URI.
		closeButton = UI.createImageButton("close", new Callback() {
			@Override
			public void call() {
				state = 0;
				updateState(false);
			}
		});
	}

	@Override
	public void destroyContent() {
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}

	@Override
	public String getIconName() {
		// A non-empty MinigameContainerIcon in the lobby config replaces the default icon; a
		// missing config or an empty value falls back to the superclass.
		String uri = GU.getApp().lobbyConfig == null ? null
				: GU.getApp().lobbyConfig.getString("MinigameContainerIcon");
		if (uri != null && !uri.isEmpty())
			return uri;
		return super.getIconName();
	}

	@Override
	public Group createContent() {
		texture = App.loadInternalTexture("bg_" + key);

		VisImage countdownBg = new VisImage("circle64");
		countdownBg.setColor(Color.BLACK);
		countdownBg.setSize(36, 36);

		VisLabel countdownLabel = new VisLabel("", "small");
		countdownLabel.getColor().set(Color.WHITE);
		countdownLabel.setAlignment(Align.center);
		// The badge is added to this container rather than to the returned group, so the group's
		// scale and rotation do not affect it.
		countdown = new DigitalCountdown(0, countdownBg, countdownLabel);
		countdown.setShowMinute(false);
		countdown.setPosition(48, 36, Align.center);
		addActor(countdown);

		VisImage image = new VisImage(texture);
		image.setOrigin(Align.center);
		image.setPosition(0, 0, Align.center);
		miniGameButtons = new LinkedList<Button>();
		Group group = new Group();
		group.addActor(image);
		// The group starts at zero scale with a 360° rotation, so it stays invisible until
		// something scales it up.
		group.setScale(0, 0);
		group.setRotation(360);

		DicNode minigameNode = GU.getApp().lobbyConfig;
		minigameNode = minigameNode == null ? null : minigameNode.getChild("MiniGameButton");
		if (minigameNode != null) {
			List<DicNode> mgList = minigameNode.getChildList();
			// Each child node yields one button: its node name keys the label text, its value is
			// the URI to open and its Icon entry names the drawable.
			for (DicNode mg : mgList) {
				String gameName = mg.getNodeName();
				String url = mg.getValue();
				String icon = mg.getString("Icon");
				addTaggedButton(group, gameName, icon, new OpenCustomizedUriCallback(url));
			}
		}

		// Spread the buttons evenly on a circle around the background image
		float deltaAngle = 360.f / miniGameButtons.size();
		// x uses sine and y uses cosine, so angle 0 lands straight above the centre and angles
		// grow clockwise. With 4 buttons and a 400 px high image, deltaAngle is 90 and radius 128,
		// giving top, right, bottom and left. With no buttons the loop is skipped.
		float angle = 0;
		float radius = image.getHeight() * 0.32f;
		for (Button btn : miniGameButtons) {
			btn.setPosition(MathUtils.sinDeg(angle) * radius, MathUtils.cosDeg(angle) * radius, Align.center);
			angle += deltaAngle;
		}

		updateCountdown();
		return group;
	}

	public void restartCountdown(long value) {
		if (countdown != null) {
			countdown.restart(value);
		}
	}

	/**
	 * The reply is one signed byte of seconds, multiplied by 1000 to get the value passed to
	 * restart.
	 */
	public void updateCountdown() {
		// HL_BET.GET_REMAIN_DURATION
		// C->S: ~
		// S->C: remainSeconds(1 byte)
		OutboundMessage msg = new OutboundMessage("HL_BET.GET_REMAIN_DURATION");
		GU.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage msg) throws Exception {
				byte remainSeconds = msg.readByte();
				countdown.restart(remainSeconds * 1000);
			}

		}, true, false);
	}

	@Override
	public void updateState(boolean bubbleClicked) {
		DicNode minigameNode = GU.getApp().lobbyConfig;
		String uri = minigameNode == null ? null : minigameNode.getString("MinigameContainerUri");
		// When that URI is set, a bubble tap opens it instead of expanding; a failure to open is
		// only printed, and the state stays unchanged.
		if (bubbleClicked && uri != null && !uri.isEmpty()) {
			try {
				GU.getApp().openCustomizedURI(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		super.updateState(bubbleClicked);
		// Clearing first stops a half-finished move from the previous state from competing with
		// the new one.
		countdown.clearActions();
		if (state == 1) {
			if (closeButton != null) {
				addActor(closeButton);
				closeButton.clearActions();
				// The close button fades in while sliding from the container origin to (132, 132)
				// over 0.3 s.
				closeButton.addAction(Actions.sequence(Actions.alpha(0),
						Actions.moveTo(0, 0, 0),
						Actions.parallel(
								Actions.moveTo(132, 132, 0.3f),
								Actions.alpha(1, 0.3f)
						)));
			}

			// Lifts the badge to y 172, above the expanded content.
			countdown.addAction(Actions.moveTo(countdown.getX(), 172, 0.3f));

			// Centres the container horizontally and raises it by half the content height.
			addAction(Actions.moveTo(GU.clientHW(), GU.clientHH() + content.getHeight() / 2, 0.3f));
		} else if (state == 0) {
			if (closeButton != null) {
				closeButton.clearActions();
				// The close button is detached once it has faded, so it is in the tree only while
				// the hub is open.
				closeButton.addAction(Actions.sequence(Actions.parallel(
								Actions.moveTo(0, 0, 0.3f),
								Actions.alpha(0, 0.3f)
						),
						Actions.removeActor()
				));
			}
			
			// Back to its centre at y 36, where createContent placed it.
			countdown.addAction(Actions.moveToAligned(countdown.getX(), 36, Align.left, 0.3f));
		}
	}

	@Override
	public void applyInitPosition(float duration) {
		// In the collapsed spot, the centre sits 150 px left of the right edge and 160 px below
		// the top of the client area.
		addAction(Actions.moveTo(GU.clientWidth() - 150 - getWidth() / 2, GU.clientHeight() - 160 - getHeight() / 2, duration));
	}

	/**
	 * Must run after miniGameButtons exists, because the button is appended there for the ring
	 * layout. The label is centred on the drawable's minimum width, with its top 4 px above the
	 * button's bottom so it hangs below. The button is named after identifier so it can be found
	 * by that name.
	 */
	public void addTaggedButton(Group game, String key, String identifier, Callback action) {
		Drawable d = GU.getDrawable(identifier);
		VisImageButton b = UI.createImageButton(d, new Callback() {
			@Override
			public void call() throws Exception {
				// Collapses the hub before running the game action, so it closes even if the
				// action throws.
				state = 0;
				updateState(false);
				
				action.call();
			}
		});

		VisLabel name = new VisLabel(GU.getString("ZONENAME." + key).toUpperCase(), "small");
		name.setPosition(d.getMinWidth() / 2, 4, Align.top);
		b.addActor(name);

		miniGameButtons.add(b);
		game.addActor(b);
		b.setName(identifier);
	}

	/**
	 * Each create call returns a new container.
	 */
	public static FloatAccordionFactory getMiniGameFactory() {
		return new FloatAccordionFactory() {
			@Override
			public FloatAccordion create() {
				return new MiniGameContainer();
			}
		};
	}

}
