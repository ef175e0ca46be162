/*
 * Numeric keypad dialog for entering a one- or two-digit age, laid out for the current screen
 * orientation. layout() builds the header, footer, age box and twelve buttons from the
 * per-orientation position tables and resets the entry. Until it runs, the labels, buttons, age
 * and shownAge are null, and draw, onTouch and onUpdate depend on them. onTouch shifts touches so
 * they are measured from the horizontal centre and passes them to the buttons, which are created
 * with this dialog as their listener and their index as eventIndex. onEvent edits age, onUpdate
 * rebuilds the age label when age changes, and OK fades the dialog out and stores the number on
 * the owner.
 */
package app.ui.widget;

import java.util.ArrayList;
import java.util.Collections;

import app.game.screen.GameScreen;
import app.game2.DeviceUtil;
import app.log.Logger;
import app.quiz.view.BorderRenderer;
import app.render.Dialogs;
import app.sprite.Sprite;
import app.text.TextLabel;
import mobi.teldebex.gamelib.GLView;

public class AgeDialog extends Element {
    public interface Owner {
    }

    /**
     * Set once at construction from the screen size; layout reads it but never recomputes it.
     */
    public final boolean portrait;
    /**
     * Twelve slots, one per BUTTON_TEXTS index, null until layout fills them.
     */
    public final Actor[] buttons;
    public final int buttonImage;        // image of the buttons and of the age box
    public final String deleteIcon;      // delete button image
    public final int deleteIconFrame;
    public final String headerText;      // header
    public final String footerText;      // footer
    public final int fontSize;           // text size
    public final int rowCount;           // number of button rows
    public final AgeDialog.Owner owner;
    public final Sprite ageBox;
    public TextLabel headerLabel;        // header text
    public float headerY;                // header text y position
    public TextLabel footerLabel;        // footer text
    public float footerY;                // footer text y position
    public TextLabel ageLabel;           // text of entered age
    public float ageY;                   // y of entered age place
    /**
     * Last value turned into ageLabel; onUpdate compares it with age so the label is rebuilt only
     * on change.
     */
    public String shownAge;              // age shown in ageLabel
    /**
     * Digits typed so far: empty, or one or two digits with no leading zero.
     */
    public String age;                   // entered age


    /**
     * The index is the button's event code. In portrait the digits fill rows 0 to 2, three per
     * row; zero and the double-width delete key share row 3, and OK spans row 4. In landscape the
     * digits run four per row, 9, 0 and delete share row 2, and OK spans row 3. Index 0 shows an
     * icon, so its text is empty.
     */
    public static final String[] BUTTON_TEXTS = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "OK"};
    // column of each button in portrait mode, in button widths
    public static final float[] PORTRAIT_COLUMNS = {-0.5f, -1.5f, -0.5f, 0.5f, -1.5f, -0.5f, 0.5f, -1.5f, -0.5f, 0.5f, -1.5f, -1.5f};
    // row of each button in portrait mode
    public static final int[] PORTRAIT_ROWS = {3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 4};
    // width of each button in portrait mode, in button widths
    public static final int[] PORTRAIT_WIDTHS = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3};
    // column of each button in landscape mode, in button widths
    public static final float[] LANDSCAPE_COLUMNS = {0, -2, -1, 0, 1, -2, -1, 0, 1, -2, -1, -2};
    // row of each button in landscape mode
    public static final int[] LANDSCAPE_ROWS = {2, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3};
    // width of each button in landscape mode, in button widths
    public static final int[] LANDSCAPE_WIDTHS = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4};

    public AgeDialog(int type, AgeDialog.Owner owner, int fontSize, int image) {
        super(type);

        this.owner = owner;
        // A square screen counts as landscape.
        this.portrait = GLView.screenHeight > GLView.screenWidth;     // ratio > 1 - portrait mode

        this.buttons = new Actor[12];

        this.buttonImage = image;
        this.deleteIcon = "Gui/agebs";
        this.deleteIconFrame = 0;

        this.headerText = Dialogs.ageTitle;
        this.footerText = Dialogs.ageMsg;
        this.fontSize = fontSize;

        ArrayList<Integer> rows = new ArrayList<>();

        if (this.portrait) {
            for (int row : PORTRAIT_ROWS) rows.add(row);
        } else {
            for (int row : LANDSCAPE_ROWS) rows.add(row);
        }

        // The portrait table peaks at row 4 and the landscape table at row 3, giving 5 and 4 rows;
        // the list exists only to feed Collections.max.
        this.rowCount = Collections.max(rows) + 1;

        // Given its size later, in layout, by createNinePatch.
        this.ageBox = Sprite.createCentered();
    }

    // Event code:
    //   0   - delete
    //  1-9  - numbers
    //  10   - 0
    //  11   - OK
    //
    @Override
    public void onEvent(TouchItem sender, int eventCode) {
        Logger.debug("DlgAge", "Tap Btn Id = " + eventCode);

        switch (eventCode) {
            case 0: {
                // Deleting from an empty entry leaves it empty.
                if (!this.age.isEmpty()) {
                    this.age = this.age.substring(0, this.age.length() - 1);
                }
                Logger.debug("DlgAge", "Delete: Age = " + this.age);
                break;
            }
            case 10: {
                // The zero key becomes digit 0 and falls through into the digit case, so it obeys
                // the same length and leading-zero rules.
                eventCode = 0;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                // at most two digits, no leading zero
                if (this.age.length() < 2) {
                    // Equivalent to "entry non-empty or digit non-zero", so 0 is refused as the
                    // first digit. Example: "" then 0 stays "", 4 gives "4", 0 gives "40", and a
                    // further 7 is ignored because the length is already 2.
                    if ((!this.age.isEmpty()) || ((eventCode != 0) && this.age.isEmpty())) {
                        this.age = this.age + eventCode;
                    }
                }
                Logger.debug("DlgAge", "Number: Age = " + this.age);
                break;
            }
            case 11: {
                // OK with nothing typed keeps the dialog open.
                if (this.age.isEmpty()) {
                    Logger.debug("DlgAge", "No age");
                    break;
                }
                // The digit rules bound the value to 1..99, so parseInt gets a valid number here.
                final int enteredAge = Integer.parseInt(this.age);

                Logger.info("DlgAge", "Age = " + enteredAge);

                // fadeOut only acts while the dialog is active. The owner must be a GameScreen for
                // the cast that receives the age.
                fadeOut();
                ((GameScreen) owner).adCounter = enteredAge;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Button offsets are measured from the dialog top and the horizontal screen centre, so touches
     * are shifted into that frame first. The loop stops at the first button that claims the touch,
     * and true is returned either way, so the dialog consumes every touch it receives.
     */
    @Override
    public boolean onTouch(int action, float x, float y) {
        y -= bounds.top;
        x -= (GLView.screenWidth / 2);
        for (Actor actor : buttons)
            if (actor.dispatchTouch(action, x, y))
                return true;
        return true;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void draw(float top) {
        // Every part is centred on the screen's middle, with its stored y added to top, so a
        // changed top moves the whole dialog.
        float centerX = GLView.screenWidth / 2;
        GLView.MyStringDrawLinesAll(headerLabel.handle, centerX, top + headerY, 17);
        GLView.MyStringDrawLinesAll(footerLabel.handle, centerX, top + footerY, 17);
        GLView.Sprite2DDraw(ageBox.handle, centerX, top + ageY);
        GLView.MyStringDrawLinesAll(ageLabel.handle, centerX, top + ageY, 3);
        for (int i = 0; i < 12; i++) {
            // Each button adds its own offset from layout to this centre and top.
            buttons[i].draw(centerX, top);
        }
    }

    @Override
    public void onPause() {
        for (int i = 0; i < 12; i++) {
            buttons[i].startRelease();
        }
    }

    @Override
    public void onResume() {
        // Element.fadeOut calls onResume, so the buttons also start their press animation when the
        // dialog slides out.
        for (int i = 0; i < 12; i++) {
            buttons[i].startPress();
        }
    }

    @Override
    public void onTimer(int dt) {
        for (int i = 0; i < 12; i++) {
            buttons[i].updateAnimation(dt);
        }
    }

    @Override
    public boolean onUpdate(int dt) {
        if (!(shownAge.equals(age))) {
            shownAge = age;
            refreshDisplay();
        }
        return false;
    }

    /**
     * Stacks the header, footer, age box and button grid downward from y = 0, separated by gaps of
     * diff, and returns the total height. In portrait the gaps are four times the given space, and
     * the screen height is split into 12 slots instead of 8.
     */
    @Override
    public float layout(float x, float width, float spacing, float space) {
        float diff = space;
        if (portrait) {
            diff *= 4;
        }
        boolean hasListener = listener != null;
        // Each margin is the border frame height when a listener is set, otherwise 0.5% of the
        // screen height.
        float topMarginPx = hasListener ? BorderRenderer.frameHeight : (GLView.screenHeight * 0.005f);
        float bottomMarginPx = hasListener ? BorderRenderer.frameHeight : (GLView.screenHeight * 0.005f);
        // Example: landscape, screen height 1000, no listener, space 10. The margins are 5 each,
        // so hh = (950 - 10) / 8 = 117.5 and h = 107.5.
        float hh = (GLView.screenHeight * 0.95f - topMarginPx - bottomMarginPx) / (portrait ? 12 : 8);
        float h = hh - diff;

        headerY = 0;
        headerLabel = TextLabel.create(headerText, fontSize, width, h * 2, 2);
        GLView.MyStringSetColor(headerLabel.handle, -987136);
        // The footer starts one gap below the header in portrait and two in landscape.
        footerY = (portrait ? 1 : 2) * diff + headerLabel.getHeight() + headerY;

        int footerLines = portrait ? 2 : 1;
        // Portrait allows two footer lines at 80% of a slot height each; landscape allows one
        // full-height line.
        footerLabel = TextLabel.create(footerText, fontSize, width, (portrait ? 0.80f : 1.0f) * footerLines * h, footerLines);
        GLView.MyStringSetColor(footerLabel.handle, -12517568);
        float boxTop = footerLabel.getHeight() + diff + footerY;

        // Button height is capped so that a row fits the width: three buttons 1.5 times as wide in
        // portrait, four in landscape.
        float sz = Math.min(width / (portrait ? 4.5f : 4.0f), h);
        // ss is the button cell width: 1.5 times the button height in portrait, equal to it in
        // landscape.
        float ss = (portrait ? 1.5f : 1.0f) * sz;
        // 2.5% of the smaller button side, in millimetres, passed to Actor.create; the delete
        // button gets ten times this value.
        float mm = DeviceUtil.pxToMm(0.025f * Math.min(sz, ss));

        // The box is 20% wider than three cells with two gaps, and 20% taller than a button.
        ageBox.createNinePatch(buttonImage, (int) ((spacing * 2.0f + 3.0f * ss) * 1.2f), (int) (1.2f * sz));
        ageBox.setColor(-15720416);
        ageY = sz / 2 + boxTop;

        float rowHeight = diff + sz;
        // The grid starts one row below the box top, which leaves the box a row of its own.
        float gridTop = boxTop + rowHeight;
        // Re-running layout clears any typed age. refreshDisplay must come after createNinePatch
        // because it sizes the label from the box.
        age = "";
        shownAge = "";
        refreshDisplay();

        float[] columns = portrait ? PORTRAIT_COLUMNS : LANDSCAPE_COLUMNS;
        int[] rows = portrait ? PORTRAIT_ROWS : LANDSCAPE_ROWS;
        float xOffset;
        float yOffset;
        Actor actor;
        for (int i = 0; i < 12; i++) {
            final int span = portrait ? PORTRAIT_WIDTHS[i] : LANDSCAPE_WIDTHS[i];
            float cell = ss + spacing;
            // A button spanning n cells covers their gaps except the last one. With ss 100 and
            // spacing 10, the landscape OK key is 4 * 110 - 10 = 430 wide.
            float buttonWidth = span * cell - spacing;
            if (i == 0) {
                actor = Actor.create(this, buttonWidth, sz, 10 * mm).setIcon(deleteIcon, deleteIconFrame, 15790320);
            } else {
                actor = Actor.create(this, buttonWidth, sz, mm);
                actor.setText(BUTTON_TEXTS[i], fontSize, -1, 1, -1, -8355712, -1);
            }

            // OK gets its own frame colours; the other buttons share one pair.
            if (i == 11) {
                actor.setFrame(buttonImage, 4255808, 2129952);
            } else {
                actor.setFrame(buttonImage, 4227200, 2113600);
            }
            // Columns are in cell units around the centre. In landscape, column -2 gives 5 - 220 =
            // -215, and the 430-wide OK key ends at +215, so the grid is symmetric about x = 0.
            xOffset = (spacing / 2) + columns[i] * cell;
            yOffset = rows[i] * rowHeight + gridTop;
            actor.offset.set(xOffset, yOffset);

            // The index becomes the event code that onEvent receives.
            actor.eventIndex = i;
            buttons[i] = actor;
        }

        // Grid top plus one rowHeight for each row.
        return rowCount * rowHeight + gridTop;
    }

    /**
     * Pads the entry to two characters with underscores: "" shows "__", "7" shows "_7", and "42"
     * shows unchanged. The label is recreated at the age box's scaled size, so the box must
     * already have its size. The method returns true in every case.
     */
    public final boolean refreshDisplay() {
        boolean empty;
        String val;
        float cw = ageBox.getWidthScaled();
        float ch = ageBox.getHeightScaled();

        empty = shownAge.length() == 1;
        if (empty) {
            val = "_" + shownAge;
        } else {
            empty = shownAge.length() == 2;
            if (empty) {
                val = shownAge;
            } else {
                val = "__";
            }
        }
        ageLabel = TextLabel.create(val, fontSize, cw, ch, 1);
        GLView.MyStringSetColor(ageLabel.handle, -1);
        return true;
    }
}
