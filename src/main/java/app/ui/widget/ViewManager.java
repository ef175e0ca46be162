/*
 * Keeps the list of overlay elements, at most one per type id, with current pointing at the first
 * one, and routes their actions to the game. add fills in the manager's listener and default
 * palette where an element left them unset. dispatchAction switches on the sender's type and the
 * action code to play sounds, restart levels, open web pages, show rewarded ads and open follow-up
 * dialogs, whose own actions come back through the same method. The host must be a GameScreen,
 * because dispatchAction casts it.
 */
package app.ui.widget;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import app.ads.AdManager;
import app.ads.AdStats;
import app.ads.HttpRequestTask;
import app.ads.RewardedShowTask;
import app.game.screen.GameScreen;
import app.game2.DeviceUtil;
import app.game2.GameActivity;
import app.prefs.Labels;
import app.prefs.LevelData;
import app.render.Dialogs;
import app.engine.core.audio.SoundBank;
import app.sprite.Sprite;
import app.text.TextLabel;
import mobi.teldebex.gamelib.GLView;

public class ViewManager {

    /*
     * Update the element stack state variables.
     * Should be called every time the stack changes.
     */
    public final void updateCurrent() {
        // add appends, so current is the earliest added element still in the list.
        this.empty = this.elements.isEmpty();
        this.current = (this.empty) ? null : this.elements.get(0);
    }

    public interface GameHost {

    }

    /**
     * Full-screen quad sized at construction and tinted with a single colour.
     */
    public final Sprite   screen;
    public final GameHost host;

    public boolean empty;
    public Element current;

    public final ElementListener listener;
    /**
     * Kept in step with elementIds; each add appends to both lists.
     */
    public final ArrayList<Element>   elements;
    public final ArrayList<Integer>   elementIds;
    public final Element.Palette defaultPalette;

    /*
     * Construct a new, empty element manager.
     *
     * @param game   Game.
     */
    public ViewManager(GameHost game, ElementListener listener, Element.Palette defaultPalette) {
        Sprite poly = new Sprite(0,0);
        poly.setColorVerts(GLView.screenWidth, GLView.screenHeight, 0x80000000);
        this.screen = poly;

        this.host = game;
        this.defaultPalette = defaultPalette;

        this.listener = listener;

        this.elements = new ArrayList<>();
        this.elementIds = new ArrayList<>();
        this.empty = true;
        this.current = null;
    }

    /*
     * Add an element unless one of the same type is already present.
     *
     * @param element   The new element.
     */
    public void add(Element element) {

        int type = element.type;

        // A second element of a type already present is dropped silently. indexOf boxes the int,
        // so Integer equality decides the match.
        if (elementIds.indexOf(type) != -1) {
            return;
        }
        
        // An element's own listener takes precedence.
        if ((this.listener != null) && (element.listener == null)) {
            element.listener = this.listener;
        }

        // The check uses value equality, so a separately built palette with the default colours is
        // also replaced.
        if (element.palette.equals(Element.DEFAULT_PALETTE)) {
            element.palette = this.defaultPalette;
        }

        elements.add(element);

        this.elementIds.add(type);

        updateCurrent();
    }

    /**
     * Every path returns true; what actionCode means depends on the sender's type.
     */
    public boolean dispatchAction(Element sender, int actionCode) {

        GameScreen game = (GameScreen) host;

        switch (sender.type) {

            case 0: {
                SoundBank.play(4, false);
                break;
            }


            case 1: {
                if (actionCode == 1) {
                    SoundBank.play(4, false);
                    game.gameState.stats.restart(-1);
                    game.gameState.inputHandler.refreshCells();

                    // After restarting with -1 and refreshing the cells, the level controller's
                    // button at [1][2] is clicked from code.
                    Actor button = (Actor) game.levelController.buttons[1][2];
                    button.performClick();
                    // with no saved game left, the continue card goes (as mode 4 leaves it out)
                    game.levelController.buttons[2][1].startRelease();
                } else {
                    SoundBank.play(5, false);
                }
                break;
            }


            case 2: {
                SoundBank.play(4, false);
                if (actionCode == 1) {
                    // Queues HTTP request task 20 and makes the dialog layer visible.
                    HttpRequestTask.enqueue(game, 20, "https://play.google.com", true, null);
                    game.dialogLayer.visible = true;
                }
                break;
            }


            case 3: {
                SoundBank.play(4, false);
                break;
            }


            case 5: {
                if (actionCode == 2) {
                    GLView.restartOrExit(false);
                } else {
                    SoundBank.play(5, false);
                }
                break;
            }


            case 20: {

                // Action 103 returns before any sound or state change.
                if (actionCode == 103) {
                    return true;
                }
                // Codes from 3 upward map to levels counted from 0, so action 5 selects level 2;
                // codes below 3 do nothing.
                int levelIndex = actionCode - 3;
                if (actionCode >= 3) {
                    // On a first run the level starts at once. Otherwise a type-21 confirmation
                    // opens with the level in its data, and case 21 restarts it.
                    if (game.gameState.stats.firstRun) {
                        SoundBank.play(4, false);
                        game.gameState.stats.restart(levelIndex);
                        game.gameState.inputHandler.refreshCells();
                        game.mode = 6;
                    } else {
                        SoundBank.play(12, false);

                        MenuLayout confirmDlg = new MenuLayout(21);
                        confirmDlg.addLabelScaled(Labels.resetTitle, 8.0f, -57312);
                        confirmDlg.addLabelScaled(Labels.resetMsgs[0], 6.0f, -1);
                        confirmDlg.addLabelScaled(Labels.resetMsgs[1], 6.0f, -57312);
                        confirmDlg.startOpen = true;
                        confirmDlg.setLeftLabel(Dialogs.no);
                        confirmDlg.setRightLabel(Dialogs.yes);
                        confirmDlg.data = levelIndex;
                        game.sceneManager.add(confirmDlg);
                    }
                }
                break;
            }


            case 21: {
                if (actionCode == 2) {
                    SoundBank.play(0, false);
                    // Holds the Integer stored by case 20, unboxed here.
                    int level = (Integer) sender.data;
                    game.gameState.stats.restart(level);
                    game.gameState.inputHandler.refreshCells();
                    game.mode = 6;
                } else {
                    SoundBank.play(5, false);
                }
                break;
            }


            case 7: {
                SoundBank.play(4, false);
                game.gameState.paused = false;
                game.mode = 52;
                break;
            }


            case 8: {
                // Only codes 3, 4 and 5 change pendingStep, to 0, 1 or 2; any other code keeps the
                // previous value.
                if (actionCode == 3) {
                    game.pendingStep = 0;
                } else if (actionCode == 4) {
                    game.pendingStep = 1;
                } else if (actionCode == 5) {
                    game.pendingStep = 2;
                }
                // A non-zero step gets a new "BOT n" label; step 0 leaves botLabel untouched.
                if (game.pendingStep != 0) {
                    GLView.MyStringSetColor((game.botLabel = new TextLabel("BOT " + game.pendingStep, 1,
                            GLView.screenWidth, 1, DeviceUtil.pxToMm(GLView.textSize))).handle, -65281);
                }
                break;
            }


            case 9: {
                break;
            }


            case 10: {
                if (actionCode == 1) {
                    SoundBank.play(0, false);
                    // data must be a String; it is opened with a VIEW intent.
                    String url = (String) sender.data;
                    game.gameContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } else {
                    SoundBank.play(5, false);
                }
                break;
            }


            case 11: {
                if (actionCode == 1) {
                    // Unlike case 10, no sound plays when this page is opened.
                    game.gameContext.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                } else {
                    SoundBank.play(5, false);
                }
                break;
            }


            case 12: {

                if (actionCode == 1) {
                    AdManager adController = GameActivity.activeInstance.adController;
                    // RewardedShowTask is posted to the ad activity's UI thread. Declining instead
                    // ends the round with false.
                    adController.activity.runOnUiThread(new RewardedShowTask(adController));
                    SoundBank.play(4, false);
                } else {
                    game.gameState.finishRound(false);
                    SoundBank.play(8, false);
                }
                break;
            }

            case 13: {
                SoundBank.play(4, false);
                break;
            }

            case 14: {
                SoundBank.play(4, false);
                game.gameState.finishRound(true);
                break;
            }

            case 15: {

                if (actionCode == 1) {
                    MenuLayout won;
                    GameActivity activity = GameActivity.activeInstance;
                    // Three outcomes. With a rewarded ad loaded, the round is marked finished and
                    // a type-12 offer opens, whose answer comes back through case 12. Otherwise a
                    // type-14 notice opens, with one message set when AdStats.ready is true and
                    // another when it is not, and case 14 ends the round.
                    if (activity.adController.rewardedAd.isLoaded()) {
                        game.gameState.finished = true;
                        won = new MenuLayout(12);
                        won.addLabel(Labels.skipLevelAdTitle, -987104);
                        won.addLabelScaled(Labels.skipLevelAdMsg1, 7.0f, -3092464);
                        won.addTextItem("Gui/rewad", 0, 0.3f, 0.2f, false);
                        won.addLabelScaled(Labels.skipLevelAdMsg2, 5.0f, -1);
                        won.addTextItem("Gui/quiz/level_icon", 5, 0.4f, 0.2f, false);
                        won.addLabelScaled(Labels.skipLevelAdMsg3, 8.0f, -16711936);
                        won.setLeftLabel(Dialogs.yes);
                        won.setRightLabel(Dialogs.no);
                        won.palette = LevelData.rewardPalette;

                    } else if (AdStats.ready) {
                        won = new MenuLayout(14);
                        won.addLabelScaled(Labels.skipLevelNoAdTitle, 5.0f, -32768);
                        won.addLabelScaled(Labels.skipLevelNoAdMsg1, 3.5f, -986896);
                        won.addLabelScaled(Labels.skipLevelNoAdMsg2, 3.5f, -256);
                        won.addLabelScaled(Labels.skipLevelNoAdMsg3, 3.5f, -986896);
                        won.setLeftLabel(Dialogs.ok);
                        won.palette = LevelData.noRewardPalette;
                        SoundBank.play(8, false);
                    } else {
                        won = new MenuLayout(14);
                        won.addLabelScaled(Labels.skipLevelNoInetTitle, 5.0f, -65536);
                        won.addLabelScaled(Labels.skipLevelNoInetMsg1, 3.5f, -986896);
                        won.addLabelScaled(Labels.skipLevelNoInetMsg2, 3.5f, -256);
                        won.setLeftLabel(Dialogs.ok);
                        won.palette = LevelData.noAdPalette;
                        SoundBank.play(8, false);
                    }
                    game.sceneManager.add(won);
                    // In both notice branches sound 8 has already played, so both sounds are
                    // heard.
                    SoundBank.play(4, false);

                } else {
                    // Declining finishes the round with true.
                    game.gameState.finishRound(true);
                    SoundBank.play(8, false);
                }
                break;
            }

            default:
                break;
        }
        return true;
    }
}
