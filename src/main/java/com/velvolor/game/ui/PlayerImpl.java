/*
 * Builds a seat widget for one player: a square avatar with a black info box below it, a name
 * label, a crown shown for the owner, and one balance label picked by the current currency. Layout
 * works inside a fixed box of expectedW by expectedH pixels centred on the avatar. applyPosition
 * turns a packed position code into an offset from that centre plus an alignment. The update hooks
 * inherited from Player refresh the widgets, and balance changes re-run placement with the stored
 * code because packed labels change width. Touches count only inside a circle around the avatar.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PlayerImpl extends Player
{
    /**
     * Position codes are bit fields combined with |: bits 4–5 pick the side (top, bottom, left,
     * right), the low four bits pick a vertical shift in text heights, and bits 6–7 pick a label's
     * text alignment.
     */
    public static final int POS_TOP                 = 0x00;
    public static final int POS_BOTTOM              = 0x10;

    public static final int POS_V_MIDDLE            = 0;

    /**
     * Upper values move the actor up and lower values move it down: the plain value by half a text
     * height, HALF by a quarter, X2 by a full text height and X3 by one and a half.
     */
    public static final int POS_V_UPPER             = 1;
    public static final int POS_V_UPPER_HALF        = 7;
    public static final int POS_V_UPPER_X2          = 3;
    public static final int POS_V_UPPER_X3          = 5;

    public static final int POS_V_LOWER             = 2;
    public static final int POS_V_LOWER_HALF        = 8;
    public static final int POS_V_LOWER_X2          = 4;
    public static final int POS_V_LOWER_X3          = 6;

    public static final int POS_LEFT                = 0x20;
    public static final int POS_RIGHT               = 0x30;

    public static final int POS_H_CENTER            = 0;
    public static final int POS_H_LEFT              = 0x40;
    public static final int POS_H_RIGHT             = 0x80;

    /**
     * Pixel sizes; the derived fields below are computed from these once at class load, so
     * changing these later does not update them.
     */
    public static int avatarSize = 116;
    public static int textHeight = 34;
    public static int avatarBorderSize = 10;

    /**
     * With the defaults: expectedW = 17 + 116 = 133, expectedH = 116 + 44 * 2 = 204, avatarHSize =
     * 58, expectedHW = 66 (integer division) and expectedHH = 102.
     */
    public static int expectedW = textHeight / 2 + avatarSize ;
    public static int expectedH = avatarSize + (textHeight + avatarBorderSize) * 2;
    public static int avatarHSize = avatarSize / 2;
    public static int expectedHW = expectedW / 2;
    public static int expectedHH = expectedH / 2;

    /**
     * Last code given to setBalancePosition, kept so the balance labels can be placed again after
     * their text changes.
     */
    private int balancePosition;


    private Image ownerIcon;
    private VisLabel fullNameLabel;

    private VisLabel chipBalanceLabel;
    private VisLabel starBalanceLabel;

    private Image avatarImage;

    private Image infoBgImage;

    public PlayerImpl(long playerId, String fullName, boolean male, int avatarId, long score, byte level, long chipBalance, long starBalance, boolean owner)
    {
        super(playerId, fullName, male, avatarId, score, level, chipBalance, starBalance, owner);
        CPlayer cp = GU.getCPlayer();

        this.ownerIcon = new VisImage("ic_crown");
        // When cp.isLocal() is true the label shows the numeric player id instead of the name;
        // updateFullNameLabel makes the same choice.
        this.fullNameLabel = createLabel(cp.isLocal() ? String.valueOf(getPlayerId()) : getFullName(), "small", 0xFFFFFFFF);

        // A fixed width of 88 with an ellipsis cuts long names short instead of letting the label
        // grow.
        this.fullNameLabel.setWidth(88);
        this.fullNameLabel.setEllipsis("...");

        this.chipBalanceLabel = createLabel(StringUtil.formatMoney(chipBalance), "medium", 0xFFCC00FF);
        this.starBalanceLabel = createLabel(StringUtil.formatMoney(starBalance), "medium", 0xFFCC00FF);

        this.avatarImage = UI.createAvatarImage(this.avatarId);
        this.avatarImage.setSize(avatarSize, avatarSize);

        this.infoBgImage = new VisImage("box");
        // Color(int) reads the value as RGBA8888, so 255 gives an opaque black tint for the box.
        this.infoBgImage.setColor(new Color(255));

        // Add order is draw order, so each actor is drawn over the ones added before it.
        addActor(avatarImage);
        addActor(infoBgImage);
        addActor(fullNameLabel);
        addActor(ownerIcon);

        // Only the label for the active currency joins the group: 0 shows chips and any other
        // value shows stars. Both labels are still created and positioned, so their getters and
        // update hooks work either way.
        if (cp.getCurrency() == 0)
        {
            addActor(chipBalanceLabel);
        }
        else
        {
            addActor(starBalanceLabel);
        }

        setSize(expectedW, expectedH);

        ownerIcon.setVisible(this.isOwner);
        // The avatar's centre lands at (66, 102), the middle of the widget, which is also the
        // centre of the circle that hit tests against.
        avatarImage.setPosition(expectedHW, expectedHH, Align.center);

        ownerIcon.setOrigin(Align.center);
        ownerIcon.setRotation(45);

        // The crown sits 70 pixels from the avatar centre at 135 degrees: cos and sin of 3π/4 are
        // about -0.707 and 0.707, which puts it near (16.5, 151.5), up and to the left of the
        // avatar, turned 45 degrees about its own centre.
        float crownPos = avatarHSize + 12;
        ownerIcon.setPosition(expectedHW + MathUtils.cos(3 * MathUtils.PI / 4) * crownPos,  expectedHH + crownPos * MathUtils.sin(3 * MathUtils.PI / 4), Align.center);

        // Name: the bottom side gives 102 - (58 + 10) = 34 and LOWER_HALF takes off 8.5, so the
        // name is centred at y 25.5. Balance: 34 - 17 - 17 = 0.
        setNamePosition(POS_BOTTOM | POS_V_LOWER_HALF);
        setBalancePosition(POS_BOTTOM | POS_V_LOWER_X2);

        // The box is as wide as the widget and 1.6 text heights (54.4) tall; it is placed from y
        // 102 * 0.94 = 95.88, which bottom and LOWER bring to 95.88 - 68 - 17 = 10.88 at its
        // centre.
        infoBgImage.setSize(expectedW, textHeight * 1.6f);

        applyPosition(infoBgImage, POS_BOTTOM | POS_H_CENTER | POS_V_LOWER, expectedHW, expectedHH * 0.94f);
    }


    @Override
    public Actor hit(float x, float y, boolean touchable)
    {
        // Radius 58 + 8 = 66. x and y are local, so the test is against the widget's centre, and
        // points outside return null so touches go on to actors behind this one.
        float centerRadius = avatarSize / 2 + 8;

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        if (Math.sqrt(Math.pow((x - centerX), 2) + Math.pow((y - centerY), 2)) > centerRadius)
        {
            return null;
        }

        return super.hit(x, y, touchable);
    }


    /** Positions the actor around the avatar; position combines a side, a vertical offset and a label alignment. */
    public static void applyPosition(Actor actor, int position, float ax, float ay)
    {
        // alignCmd masks the side bits (0x30), vertPlacementCmd ORs to 0x0F and horizontalAlignCmd
        // to 0xC0.
        final int alignCmd = POS_BOTTOM | POS_LEFT | POS_RIGHT;
        final int horizontalAlignCmd = POS_H_LEFT | POS_H_RIGHT;

        final int vertPlacementCmd = (POS_V_UPPER | POS_V_LOWER | POS_V_UPPER_HALF | POS_V_LOWER_HALF | POS_V_UPPER_X2 | POS_V_LOWER_X2 | POS_V_UPPER_X3 | POS_V_LOWER_X3);

        int pos = position & alignCmd;
        int alignment;

        final float vertTextMove = textHeight / 2f;
        final float vertHalfTextMove = textHeight / 4f;

        // Top and bottom shift the point by half the avatar plus its border and centre the actor
        // on it. Left and right shift it by half the widget plus 12 and align the actor's right or
        // left edge there, so the actor extends away from the avatar; for example POS_LEFT from ax
        // 66 gives ax -12 with the right edge there.
        switch (pos)
        {
            case POS_TOP:

                ay += avatarHSize + avatarBorderSize;
                alignment = Align.center;

                break;

            case POS_BOTTOM:

                ay -= avatarHSize + avatarBorderSize;
                alignment = Align.center;

                break;

            case POS_LEFT:

                ax -= expectedHW + 12;

                alignment = Align.right;

                break;

            case POS_RIGHT:

                ax += expectedHW + 12;
                alignment = Align.left;

                break;

            default:
                alignment = Align.center;
        }

        // Codes with no case here, POS_V_MIDDLE included, leave ay unchanged.
        pos = position & vertPlacementCmd;

        switch (pos)
        {

            case POS_V_UPPER:

                ay += vertTextMove;

                break;

            case POS_V_UPPER_HALF:

                ay += vertHalfTextMove;

                break;

            // X3 adds one step and falls through to X2's two, giving three half text heights (51
            // pixels with the defaults); LOWER_X3 below mirrors this downward.
            case POS_V_UPPER_X3:

                ay += vertTextMove;

            case POS_V_UPPER_X2:

                ay += vertTextMove;
                ay += vertTextMove;

                break;



            case POS_V_LOWER:

                ay -= vertTextMove;

                break;

            case POS_V_LOWER_HALF:

                ay -= vertHalfTextMove;

                break;

            case POS_V_LOWER_X3:

                ay -= vertTextMove;

            case POS_V_LOWER_X2:

                ay -= vertTextMove;
                ay -= vertTextMove;

                break;
        }


        // Only VisLabel actors take a text alignment; for other actors these bits have no effect.
        pos = position & horizontalAlignCmd;

        switch (pos)
        {
            case POS_H_CENTER:
            default:

                if (actor instanceof VisLabel) ((VisLabel)actor).setAlignment(Align.center);

                break;

            case POS_H_LEFT:

                if (actor instanceof VisLabel) ((VisLabel)actor).setAlignment(Align.left);

                break;

            case POS_H_RIGHT:

                if (actor instanceof VisLabel) ((VisLabel)actor).setAlignment(Align.right);

                break;

        }

        // setPosition with an alignment puts that point of the actor at (ax, ay), so the result
        // depends on the actor's current size, and callers that resize the actor must place it
        // again.
        actor.setPosition(ax, ay, alignment);
    }

    public void setNamePosition(int position)
    {
        applyPosition(fullNameLabel, position, expectedHW, expectedHH);
    }

    /**
     * Both currency labels are placed, even though only one is a child, so each has a position
     * whichever one was added.
     */
    public void setBalancePosition(int position)
    {
        this.balancePosition = position;

        applyPosition(chipBalanceLabel, position, expectedHW, expectedHH);
        applyPosition(starBalanceLabel, position, expectedHW, expectedHH);
    }


    /**
     * Color(int) takes RGBA8888, so 0xFFFFFFFF is opaque white and 0xFFCC00FF opaque gold; every
     * label gets the text height as its height.
     */
    private VisLabel createLabel(String text, String style, int color)
    {
        VisLabel label = new VisLabel(text, style, new Color(color));

        label.setHeight(textHeight);

        return label;
    }

    @Override
    protected void updateFullNameLabel()
    {
        fullNameLabel.setText(GU.getCPlayer().isLocal() ? String.valueOf(getPlayerId()) : getFullName());
    }

    @Override
    protected void updateAvatarImage()
    {
        UI.changeAvatarImage(avatarImage, avatarId);
    }

    @Override
    protected void updateChipBalanceLabel()
    {
        // pack resizes the label to fit the new text, and because placement is centred on the
        // label's width, it is then placed again with the stored code.
        chipBalanceLabel.setText(StringUtil.formatMoney(chipBalance));
        chipBalanceLabel.pack();

        setBalancePosition(balancePosition);
    }

    @Override
    protected void updateStarBalanceLabel()
    {
        starBalanceLabel.setText(StringUtil.formatMoney(starBalance));
        starBalanceLabel.pack();

        setBalancePosition(balancePosition);
    }


    /**
     * No gender, level or score widget exists in this view, so these hooks do nothing.
     */
    @Override
    protected void updateGenderImage()
    {

    }


    @Override
    protected void updateLevelImage()
    {

    }


    @Override
    protected void updateOwnerImage()
    {
        ownerIcon.setVisible(isOwner);
    }


    @Override
    protected void updateScoreLabel()
    {
    }


    /**
     * Returns facebookId unchanged when it has text; otherwise builds the built-in avatar URL, so
     * avatar 3 gives GU.imageUrl + "/avatar/builtin3.png".
     */
    public static String determineAvatar(String facebookId, short avatar)
    {
        return ((facebookId == null || facebookId.isEmpty()) ? GU.imageUrl + "/avatar/builtin" + avatar + ".png" : facebookId);
    }


    public VisLabel getChipBalanceLabel()
    {
        return chipBalanceLabel;
    }

    public VisLabel getStarBalanceLabel()
    {
        return starBalanceLabel;
    }
}
