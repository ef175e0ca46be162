/*
 * Runs a quiz game's screen as a state machine keyed on currentMode, with the transitions writing
 * mode or calling setMode. Each onTick advances the HTTP request queue and the quotas, then runs
 * one step for the current mode: intro, loading, main menu, level grid, question round or scoring.
 * After that it drives the dialog stack in sceneManager. onTouch and onBack send input to the top
 * dialog first, then to the open promo scene in menuItems, then to the mode's own widgets. onEvent
 * reacts to widget taps per mode, and onResponse handles the server replies queued by reportStats
 * and other callers. Mode 2 builds levelController, gameState and menuItems, so other modes rely
 * on it having run.
 */
package app.game.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import app.game2.DeviceUtil;
import app.game2.GameActivity;
import app.game2.Screen;
import app.animation.interpolator.AnimationSet;
import app.animation.interpolator.KeyframeAnimator;
import app.animation.interpolator.TweenSegment;
import app.engine.core.audio.SoundBank;
import app.ads.AdManager;
import app.ads.AdStats;
import app.ads.ContextProvider;
import app.ads.HttpRequestTask;
import app.particle.ParticleSystem;
import app.text.TextLabel;
import app.sprite.Sprite;
import app.ui.widget.Actor;
import app.ui.widget.AgeDialog;
import app.render.Dialogs;
import app.ui.widget.Element;
import app.ui.widget.MenuLayout;
import app.ui.widget.ScrollContainer;
import app.ui.widget.SnapScroller;
import app.ui.widget.TouchItem;
import app.ui.widget.ViewManager;
import app.prefs.AppSettings;
import app.game.data.Config;
import app.prefs.Labels;
import app.prefs.Quota;
import app.prefs.StatsReporter;
import app.quiz.QuizScreen;
import app.quiz.Hud;
import app.game.GameBoard;
import app.game.Mark;
import app.render.EmptyScene;
import app.game.promo.PromoSceneA;
import app.game.promo.PromoSceneB;
import app.render.Scene;
import app.game.promo.Texts;
import app.quiz.view.BorderRenderer;
import app.quiz.view.LevelBadge;
import app.quiz.view.LogoIntro;
import app.quiz.view.QuizHud;
import app.quiz.view.TextureTile;
import game.ui.sprite.SpriteEffect;
import app.quiz.hud.HudSelector;
import app.ui.menu.GameButton;
import app.ui.menu.StatusButton;
import app.ui.menu.LevelCard;
import lib.util.text.support.StringBuilders;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.nullkm.logoquiz.R;
import mobi.teldebex.gamelib.GLView;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * Acts as the listener for its own touch items, ad callbacks, dialog host, HTTP responses and the
 * age dialog, so most widgets report back into onEvent here.
 */
public class GameScreen extends Screen
	implements TouchItem.TouchItemListener, AdStats.AdHandle, ViewManager.GameHost, HttpRequestTask.ResponseHandler,
		AdManager.Listener, AgeDialog.Owner {
	/**
	 * One string array per entry of the typed-array resource resourceArrayId, filled once in the
	 * constructor.
	 */
	public final String[][] labelTexts;
	public final GameActivity gameContext;
	public LogoIntro logoIntro = null;
	/**
	 * Wrong answers in the current question round; mode 22 sets it to 0 when laying out a round,
	 * and 3 ends the level.
	 */
	public int missCount;
	/**
	 * Index into menuItems of the promo scene that touch, back and tick consult; mode 2 sets it to
	 * 0 and a promo opening sets it to that scene's hint index.
	 */
	public int selectedMenuIndex;
	public ParticleSystem starBurst;
	public QuizHud rightSprite;
	/**
	 * While nonzero, every onTick ends with a call to autoSolveRemaining.
	 */
	public int pendingStep = 0;
	/**
	 * Promo scenes built in mode 2; it always holds at least one entry, because an EmptyScene is
	 * added when no promo qualifies.
	 */
	public Scene[] menuItems;
	/**
	 * menuPanel is the no-connection dialog from buildMenuPanel, re-added when a server reply
	 * fails; infoPanel holds a pack-opened dialog that the next mode-21 tick shows.
	 */
	public MenuLayout menuPanel, infoPanel;
	/**
	 * Set by Back on the level grid; mode 22 then returns to menu stage 2 instead of laying out a
	 * new round.
	 */
	public boolean isPaused;
	public QuizHud leftSprite;
	public TextureTile backgroundTile;
	public MainMenu levelController;
	public Quota revealQuota, timeQuota;
	public TextLabel botLabel;
	public AgeDialog ageDialog;
	/**
	 * User age read from the ad controller in mode 2; below 1 an AgeDialog is shown, and above 0
	 * mode 3 initializes ads with it.
	 */
	public int adCounter = 0;
	/**
	 * Stays 0 until mode 3 has initialized ads, then 1 lets mode 3 wait for the intro to finish.
	 */
	public int retryCounter = 0;
	public ViewManager sceneManager;
	public PuzzleScene gameState;
	public long startTimeMillis;
	
	/**
	 * Loading overlay created in mode 1; while it is null or visible, onTouch and onBack skip the
	 * mode's widgets. reportStats shows it, and each server reply hides it.
	 */
	public app.ui.widget.TextLabel dialogLayer;
	/**
	 * Must be set before the constructor runs, because the constructor reads label arrays from it.
	 */
	public static int resourceArrayId;
	/**
	 * Position of PromoSceneA in menuItems, or -1 when that scene was not added.
	 */
	public static int firstHintIndex = -1;
	/**
	 * Position of PromoSceneB in menuItems, or -1 when that scene was not added.
	 */
	public static int secondHintIndex = -1;
	/**
	 * Static and replaced by each constructor; the same instance is handed to the ViewManager.
	 */
	public static BorderRenderer gameLayer;
	
	/**
	 * Loads label text arrays from the resource, then starts in mode 0 so that the first tick
	 * creates the logo intro.
	 */
	public GameScreen(GameActivity activity, int left, int top, int startX, int bottom, Context context) {
		super(left, top, startX, bottom);
		gameContext = activity;
		
		Resources res = context.getResources();
		// Each item of this typed array is itself the id of a string-array resource, read below
		// with getStringArray.
		TypedArray stringArrays = res.obtainTypedArray(resourceArrayId);
		int count = stringArrays.length();
		labelTexts = new String[count][];
		for (int i = 0; i < count; ++i) {
			int resourceId = stringArrays.getResourceId(i, 0);
			labelTexts[i] = res.getStringArray(resourceId);
		}
		// TypedArray instances must be recycled after use and not read again afterwards.
		stringArrays.recycle();
		mode = 0;
		gameLayer = new BorderRenderer();
		// The dialog stack shares gameLayer for drawing frames and uses the dialog palette from
		// Config.
		sceneManager = new ViewManager(this, gameLayer, Config.dialogPalette);
	}
	
	@Override
	public void onEvent(TouchItem item, int what) {
		switch (currentMode) {
			case 5: {
				MainMenu menu = levelController;
				// A level card tap moves to mode 6, whose tick clears the board once the menu
				// controller's update returns true.
				if (item instanceof LevelCard) {
					SoundBank.play(4, false);
					menu.screen.mode = 6;
				} else if (item instanceof GameButton) {
					GameButton tile = (GameButton) item;
					boolean launch;
					int iconFrame;
					// The event index picks a game type. For 0 and 1 the matching promo scene is
					// tried first, and the external game launches only when that scene is absent
					// (-1) or tryOpen refuses. iconFrame indexes Config.gameIconFrames for the
					// fallback dialog.
					if (what == 0) {
						int index = secondHintIndex;
						if (index == -1 || !menu.screen.menuItems[index].tryOpen(1, false)) {
							launch = true;
						} else {
							menu.screen.selectedMenuIndex = secondHintIndex;
							launch = false;
						}
						iconFrame = 0;
					} else if (what == 1) {
						int index = firstHintIndex;
						if (index == -1 || !menu.screen.menuItems[index].tryOpen(1, false)) {
							launch = true;
						} else {
							menu.screen.selectedMenuIndex = firstHintIndex;
							launch = false;
						}
						iconFrame = 1;
					} else if (what == 2) {
						launch = true;
						iconFrame = 2;
					} else if (what == 3) {
						launch = true;
						iconFrame = 3;
					} else {
						launch = true;
						iconFrame = -1;
					}
					// An installed game is started with the install id and the sound flag as "1"
					// or "0"; otherwise a type-10 dialog is built whose data carries the store
					// URI.
					if (launch) {
						SoundBank.play(4, false);
						Intent launchIntent = menu.game.getPackageManager().getLaunchIntentForPackage(tile.packageName);
						if (launchIntent != null) {
							launchIntent.putExtra("instId2", AppSettings.installId);
							launchIntent.putExtra("sndOk", !AppSettings.soundOn ? "0" : "1");
							AppSettings.app.startActivity(launchIntent);
						} else {
							// the game is not installed: offer its store page
							String marketUrl = "market://details?id=" + tile.packageName;
							MenuLayout dialog = new MenuLayout(10);
							dialog.addLabelScaled(tile.title, 7.0f, -14614752);
							// A game type without an icon frame (-1) gets no icon.
							if (iconFrame >= 0) dialog.addTextItem("Gui/btnsGames", Config.gameIconFrames[iconFrame], 0.4f, 0.5f, false);
							String promoTexture = Scene.loadPromoTexture();
							MenuLayout.Icon topIcon = new MenuLayout.Icon();
							topIcon.bitmap = null;
							topIcon.texturePath = promoTexture;
							topIcon.frame = 0;
							topIcon.flipped = false;
							dialog.topIcon = topIcon;
							dialog.hasIcons = true;
							// hasIcons and iconCount are updated by hand for each icon assigned,
							// top and close alike.
							dialog.iconCount++;
							MenuLayout.Icon closeIcon = new MenuLayout.Icon();
							closeIcon.bitmap = null;
							closeIcon.texturePath = "Promos/close";
							closeIcon.frame = 0;
							closeIcon.flipped = false;
							dialog.closeIcon = closeIcon;
							dialog.hasIcons = true;
							dialog.iconCount++;
							dialog.addLabelScaled(Labels.gameNotInstalled, 6.0f, -986896);
							dialog.data = marketUrl;
							menu.screen.sceneManager.add(dialog);
						}
					}
				} else if (item instanceof Actor) {
					Actor button = (Actor) item;
					if (button.enabled) {
						if (button == menu.backButton) {
							SoundBank.play(5, false);
							menu.setStage(0, true);
						} else {
							// The event index packs a group in its hundreds and a code below them.
							// For example, 112 gives digit 12, group 100, row 1 and column 2,
							// which opens the reset dialog. 203 gives group 200, and digit 3 is
							// appended to the hidden code. 300 opens the about dialog.
							int digit = what % 100;
							int group = what - digit;
							if (group == 100) {
								// Every press outside group 200 clears the collected digits, so
								// the hidden sequence must be entered without other taps between.
								MainMenu.levelIds.clear();
								int row = (what - group) / 10;
								int column = what % 10;
								if (row == 0) {
									SoundBank.play(4, false);
									if (column == 0) {
										menu.game.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + DeviceUtil.getPackageName())));
										// After opening this app's store page, the game calls
										// restartOrExit(false).
										GLView.restartOrExit(false);
									} else if (column == 1) {
										menu.setStage(2, true);
									} else if (column == 2) {
										menu.setStage(1, true);
									} else if (column == 3) {
										// Quit button: when launched from an intent the game exits
										// directly; otherwise a confirmation popup appears.
										if (AppSettings.launchedFromIntent) {
											GLView.restartOrExit(false);
										} else {
											menu.showPopup();
										}
									}
								} else if (row == 1) {
									if (column == 0) {
										// Toggles sound and plays sound 0 only when turning it on.
										// The label text is then rebuilt with the on or off suffix
										// and fitted to the width of buttons[1][0].
										boolean enable = !AppSettings.soundOn;
										AppSettings.instance.setSound(enable);
										if (enable) {
											SoundBank.play(0, false);
										}
										String[] lines = Labels.copy(Labels.settingsButtonsAlt);
										lines[0] = lines[0] + (enable ? Labels.on : Labels.off);
										float width = Actor.fitTextScale((Actor) menu.buttons[1][0], lines, 1, 0);
										button.setText(lines[0], 1, width, 1, -16771789, -8388608, -14618592);
										button.setIcon("Gui/btns", 3, 16777215);
									} else if (column == 1) {
										SoundBank.play(4, false);
										AppSettings.app.socialHelper.open(menu.game);
									} else if (column == 2) {
										SoundBank.play(4, false);
										// Reset confirmation dialog of type 1 with yes and cancel
										// buttons.
										MenuLayout dialog = new MenuLayout(1);
										dialog.addLabelScaled(Labels.resetTitle, 8.0f, -57312);
										dialog.addLabelScaled(Labels.resetMsgs[0], 6.0f, -1);
										dialog.addLabelScaled(Labels.resetMsgs[1], 6.0f, -57312);
										dialog.setLeftLabel(Dialogs.yes);
										dialog.setRightLabel(Dialogs.cancel);
										menu.screen.sceneManager.add(dialog);
									}
								} else if (row == 2 && column == 0) {
									SoundBank.play(4, false);
									// Difficulty picker of type 20: sprite items with ids 3 to 7
									// stand for difficulties 0 to 4, and id 103 is the close item
									// below a separator.
									MenuLayout dialog = new MenuLayout(20);
									dialog.addLabel(Labels.selectDifficulty, -1);
									for (int i = 0; i < 5; i++) {
										int id = i + 3;
										dialog.addSpriteItem(id, Config.difficultyColors[i], Config.difficultyShades[i], 0.8f, 0.07f);
										MenuLayout.ValueItem choice = dialog.findSpriteItem(id);
										choice.outlined = false;
										choice.labelAlign = 1;
										choice.setValue(Labels.difficulties[i], -16777216, -8355712);
										choice.iconAtlas = "Gui/quiz/difficulties";
										choice.spriteIndex = i;
										choice.iconTint = -1;
									}
									dialog.items.add(new MenuLayout.SeparatorItem(8, -16777216));
									dialog.addSpriteItem(103, 4210752, 2105376, 0.6f, 0.07f);
									dialog.findSpriteItem(103).setValue(Texts.closeLabel, -986896, -8355712);
									menu.screen.sceneManager.add(dialog);
								}
							} else if (group == 200) {
								// hidden button sequence that opens the secret panel
								MainMenu.levelIds.add(Integer.valueOf(digit));
								// Nothing is checked until the list holds as many digits as
								// stageCodes. Then the first stageCodes.length digits are compared
								// in order, the settings menu opens on a match, and the list is
								// cleared either way. For example, with four codes the check runs
								// on the fourth digit.
								if (MainMenu.levelIds.size() >= MainMenu.stageCodes.length) {
									if (MainMenu.levelIds.size() == MainMenu.stageCodes.length) {
										// Sound 0 plays only when the count lands exactly on the
										// code length.
										SoundBank.play(0, false);
									}
									boolean matches = true;
									for (int i = 0; i < MainMenu.stageCodes.length; i++) {
										if (MainMenu.stageCodes[i] != MainMenu.levelIds.get(i).intValue()) {
											matches = false;
											break;
										}
									}
									if (matches) {
										menu.screen.sceneManager.add(menu.settingsMenu);
									}
									MainMenu.levelIds.clear();
									return;
								}
							} else {
								MainMenu.levelIds.clear();
								SoundBank.play(4, false);
								if (what == 300) {
									// About dialog of type 11 with close and continue buttons.
									MenuLayout dialog = new MenuLayout(11);
									dialog.addLabelScaled(Texts.aboutTitle, 7.0f, -14614752);
									dialog.addTextItem("Gui/logo_glow", 1, 0.3f, 0.2f, false);
									dialog.addLabelScaled(Texts.aboutText, 6.0f, -128);
									dialog.addLabelScaled(Texts.aboutNote, 5.0f, -256);
									dialog.setRightLabel(Texts.closeLabel);
									dialog.setLeftLabel(Texts.continueLabel);
									menu.screen.sceneManager.add(dialog);
								}
							}
						}
					}
				}
				break;
			}
			case 21: {
				// While a promo scene is open, grid taps are ignored.
				if (menuItems[selectedMenuIndex].isOpen()) {
					break;
				}
				QuizScreen screen = gameState.inputHandler;
				if (item instanceof StatusButton) {
					// Levels can be picked only once the grid reports finished; a locked tile, or
					// a tap before then, falls through to sound 12.
					if (screen.isFinished(true)) {
						PuzzleScene puzzle = screen.model;
						StatusButton tile = (StatusButton) item;
						puzzle.levelInfo = tile;
						boolean opened;
						if (tile.locked) {
							opened = false;
						} else {
							// counterA is the tile's column and counterB its row, and they select
							// the answer count and the question sets.
							int column = tile.counterA;
							int row = tile.counterB;
							puzzle.colorCount = GameBoard.rowCounts[column];
							// In the last column, rows past half of Mark.levelCount use six
							// answers instead of the per-column count. Because of integer
							// division, the middle row itself keeps the normal count.
							if (column == 3 && row > Mark.levelCount / 2) {
								puzzle.colorCount = 6;
							}
							// A fresh board starts at question row 0 with nothing revealed, and
							// resetBoard then moves the grid on.
							puzzle.board = Mark.chooseSets(column, row, puzzle.colorCount);
							puzzle.row = 0;
							puzzle.revealed = false;
							opened = true;
						}
						if (opened) {
							screen.resetBoard();
							SoundBank.play(0, false);
							return;
						}
					}
					SoundBank.play(12, false);
				} else if (item instanceof Actor) {
					Actor button = (Actor) item;
					// The timeline button acts as Back.
					if (button == screen.timeline) {
						screen.game.onBack();
					} else {
						Hud fx = screen.hud;
						// The HUD side panels used from the grid pass false to mark grid context,
						// which the question round passes as true.
						if (fx.game.rightSprite.isPanel(false, button)) {
							fx.game.rightSprite.tryUseMove(false);
						} else if (fx.game.leftSprite.isPanel(false, button)) {
							fx.game.leftSprite.tryUseMove(false);
						}
					}
				} else if (item instanceof GameButton) {
					GameButton tile = (GameButton) item;
					boolean launch = true;
					// Only event 1 tries the first promo scene here, with open type 3; when the
					// game is not installed, nothing else happens.
					if (what == 1) {
						int index = firstHintIndex;
						if (index != -1 && screen.game.menuItems[index].tryOpen(3, false)) {
							screen.game.selectedMenuIndex = firstHintIndex;
							launch = false;
						}
					}
					if (launch) {
						SoundBank.play(4, false);
						Intent launchIntent = GLView.activity.getPackageManager().getLaunchIntentForPackage(tile.packageName);
						if (launchIntent != null) {
							launchIntent.putExtra("instId2", AppSettings.installId);
							launchIntent.putExtra("sndOk", !AppSettings.soundOn ? "0" : "1");
							AppSettings.app.startActivity(launchIntent);
						}
					}
				}
				break;
			}
			case 151: {
				PuzzleScene puzzle = gameState;
				if (!(item instanceof Actor)) {
					break;
				}
				Actor actor = (Actor) item;
				// Taps after the last question has been answered are ignored.
				if (puzzle.row >= puzzle.board.length) {
					break;
				}
				// Tapping the background sets mode 52, whose tick calls endRound(0).
				if (actor == puzzle.background) {
					puzzle.context.mode = 52;
					break;
				}
				HudSelector hud = puzzle.gameHud;
				// Hint panels work only outside mode 54, the pause after a right answer. The right
				// panel answers automatically by firing onEvent on the correct button, which
				// re-enters this case. The left panel restarts the overlay and removes the panel's
				// glow.
				if (hud != null && puzzle.context.mode != 54) {
					boolean used;
					if (hud.screen.rightSprite.isPanel(true, actor)) {
						if (hud.screen.rightSprite.tryUseMove(true)) {
							TouchItem target = hud.game.findCorrectButton();
							if (target != null) {
								hud.screen.onEvent(target, target.eventIndex);
							}
						}
						used = true;
					} else if (!hud.screen.leftSprite.isPanel(true, actor)) {
						used = false;
					} else {
						if (hud.screen.leftSprite.tryUseMove(true)) {
							hud.game.overlay.restart();
							hud.screen.leftSprite.disableGlow();
							actor.setPressed(false);
						}
						used = true;
					}
					if (used) {
						return;
					}
				}
				Object tag = actor.tag;
				// The first entry of each board row is the right answer, matched against the tag
				// of the tapped button.
				if (tag != null && ((Integer) tag).intValue() == puzzle.board[puzzle.row][0].index) {
					actor.active = true;
					actor.setHighlighted(actor.enabled);
					SpriteEffect mascot = (SpriteEffect) puzzle.currentScreen;
					// The mascot reacts only while its state is 50. Mood 1 plays hitAnim,
					// moods 0, 2 and 3 play idleAnim, and any other mood plays nothing.
					if (mascot.state == 50) {
						mascot.pendingState = 51;
						int mood = mascot.gameType;
						if (mood != 0) {
							if (mood == 1) {
								mascot.hitAnim.reset();
							} else if (mood == 2 || mood == 3) {
								mascot.idleAnim.reset();
							}
						} else {
							mascot.idleAnim.reset();
						}
					}
					// A right answer waits roundDelay in mode 54 and advances the row. The bar has
					// 8 segments: for example, with 10 questions and row 3, 0.3 times 8 gives 2
					// filled. The last row sets puzzle mode 1 with sound 1, and other rows play
					// sound 0.
					puzzle.timer = GameBoard.roundDelay;
					puzzle.context.mode = 54;
					int row = ++puzzle.row;
					float progress = (float) row / puzzle.board.length;
					app.quiz.hud.QuizHud bar = (app.quiz.hud.QuizHud) puzzle.overlay;
					int filled = (int) (progress * 8.0f);
					if (bar.filledCount != filled) {
						bar.filledCount = filled;
						bar.updateCounter();
					}
					if (puzzle.row == puzzle.board.length) {
						puzzle.mode = 1;
						SoundBank.play(1, false);
					} else {
						SoundBank.play(0, false);
					}
					puzzle.context.rightSprite.disableGlow();
				} else {
					((SpriteEffect) puzzle.currentScreen).needsReset = true;
					actor.markWrong();
					// missCount counts wrong answers in this round and is reset to 0 when a
					// round is laid out. The HUD shows 3 minus it, and the third miss ends the
					// level with endRound(2).
					int misses = ++puzzle.context.missCount;
					puzzle.gameHud.setSelected(3 - misses);
					if (puzzle.context.missCount == 3) {
						puzzle.endRound(2);
						SoundBank.play(3, false);
					} else {
						SoundBank.play(2, false);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * A square icon button at the top right, its left edge 1.2 sizes in from the right: width 1000
	 * and size 50 give x 940.
	 */
	public Actor createIconButton(float size) {
		Actor button = Actor.create(this, size, size, 0.0f);
		button.setPadding(0, 0, 0, 0);
		button.setIcon("Gui/btns", 9, 8454143);
		float x = GLView.screenWidth - size * 1.2f;
		button.offset.set(x, 0.0f);
		return button;
	}
	
	@Override
	public void onResponse(HttpRequestTask task, int requestType, int responseCode, byte[] body) {
		switch (requestType) {
			case 20: {
				dialogLayer.visible = false;
				// On success the rating counts as accepted, which also stops the every-fourth-win
				// rate prompt, and the settings are saved before the store opens.
				if (HttpRequestTask.isSuccessCode(responseCode)) {
					AdStats.ready = true;
					AppSettings.rateAccepted = true;
					AppSettings.instance.saveSettings();
					gameContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DeviceUtil.getPackageName())));
				} else {
					AdStats.ready = false;
					SoundBank.play(3, false);
					sceneManager.add(menuPanel);
				}
				break;
			}
			case 30: {
				dialogLayer.visible = false;
				String response = HttpRequestTask.decodeUtf8(body);
				// The body must decode to "OK", in any case, for that promo's store page to open
				// and the open promo scene to close; anything else re-shows the no-connection
				// dialog.
				if (response.equalsIgnoreCase("OK")) {
					AppSettings.app.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + "com.example.lineup")));
					menuItems[selectedMenuIndex].dismiss();
				} else {
					SoundBank.play(3, false);
					sceneManager.add(menuPanel);
				}
				break;
			}
			case 31: {
				dialogLayer.visible = false;
				String response = HttpRequestTask.decodeUtf8(body);
				if (response.equalsIgnoreCase("OK")) {
					AppSettings.app.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + "com.example.carsquiz")));
					menuItems[selectedMenuIndex].dismiss();
				} else {
					SoundBank.play(3, false);
					sceneManager.add(menuPanel);
				}
				break;
			}
			case 32: {
				dialogLayer.visible = false;
				String response = HttpRequestTask.decodeUtf8(body);
				if (response.equalsIgnoreCase("OK")) {
					AppSettings.app.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + "com.example.earth3d")));
					menuItems[selectedMenuIndex].dismiss();
				} else {
					SoundBank.play(3, false);
					sceneManager.add(menuPanel);
				}
				break;
			}
		}
	}
	
	@Override
	public boolean onTouch(int action, float x, float y) {
		boolean handled = false;
		// While any dialog is stacked, nothing beneath it sees touches. An active top dialog gets
		// the event, one in a non-idle but inactive state swallows it, and an idle one leaves it
		// unhandled.
		if (!sceneManager.empty) {
			Element current = sceneManager.current;
			if (!current.isIdle()) {
				if (current.isActive()) {
					handled = current.onTouch(action, x, y);
				} else {
					handled = true;
				}
			}
			return handled;
		}
		// dialogLayer is null before mode 1 finishes and visible while loading, and in both cases
		// mode widgets are skipped.
		if (dialogLayer != null && !dialogLayer.visible) {
			switch (currentMode) {
				case 5: {
					if (menuItems[selectedMenuIndex].isOpen()) {
						menuItems[selectedMenuIndex].onTouch(action, x, y);
						return true;
					}
					MainMenu menu = levelController;
					boolean consumed = false;
					// Menu and level buttons are ignored during a stage transition; level buttons
					// exist only on stage 1, and the back button only works on stages 1 and 2.
					if (menu.transition == null) {
						for (TouchItem button : menu.buttons[menu.stage]) {
							// Menu buttons live in scrolled coordinates, so transitionOffset is
							// added here. The skip button below uses x minus transitionOffset, and
							// the back button uses the raw x.
							if (button.dispatchTouch(action, menu.transitionOffset + x, y)) {
								consumed = true;
								break;
							}
						}
						if (!consumed && menu.stage == 1) {
							for (Actor button : menu.levelButtons) {
								if (button.dispatchTouch(action, menu.transitionOffset + x, y)) {
									consumed = true;
									break;
								}
							}
						}
					}
					if (!consumed) {
						int stage = menu.stage;
						consumed = (stage == 1 || stage == 2) && menu.backButton.dispatchTouch(action, x, y);
					}
					if (consumed) {
						return true;
					}
					// The logo panel is tried last, shifted the opposite way from the menu
					// buttons.
					if (logoIntro.logoPanel.dispatchTouch(action, x - levelController.transitionOffset, y)) {
						return true;
					}
					break;
				}
				case 21: {
					if (menuItems[selectedMenuIndex].isOpen()) {
						menuItems[selectedMenuIndex].onTouch(action, x, y);
						return true;
					}
					QuizScreen screen = gameState.inputHandler;
					ScrollContainer scroll = screen.grid;
					boolean consumed = false;
					// Only cells in view are tested, with screen points converted to container
					// space by subtracting the bounds and scroll offset.
					for (int i = 0; i < scroll.itemCount; i++) {
						if (!scroll.isInView(scroll.itemPositions.get(i))) {
							continue;
						}
						TouchItem child = scroll.items.get(i);
						float dx = -scroll.boundsLeft - scroll.offsetX;
						float dy = -scroll.boundsTop - scroll.offsetY;
						boolean hit;
						if (action == 0) {
							hit = child.tryPress(0.0f, 0.0f, dx + x, dy + y);
							// The down position is stored only when this child became the active
							// item, so the tap test on release compares against that press.
							if (TouchItem.activeItem == child) {
								child.downX = x;
								child.downY = y;
							}
						} else if (action == 1) {
							hit = child.tryRelease(0.0f, 0.0f, dx + x, dy + y);
							if (hit) {
								// a release close to the press counts as a tap
								float moveX = x - child.downX;
								float moveY = y - child.downY;
								// For example, a finger moved 3 by 4 gives 25, which counts as a
								// tap when unitScaleSquared is at least 25.
								if (moveY * moveY + moveX * moveX <= TouchItem.unitScaleSquared) {
									child.listener.onEvent(child, child.eventIndex);
								}
							}
						} else {
							hit = action == 2 && child.tryMove(0.0f, 0.0f, dx + x, dy + y);
						}
						if (hit) {
							consumed = true;
							break;
						}
					}
					// Both scroll bars always receive the event, even after a cell consumed it,
					// because the vertical test uses the non-short-circuit |.
					SnapScroller horizontal = scroll.horizontalBar;
					if (horizontal != null) {
						consumed |= horizontal.onTouchEvent(action, x, y);
					}
					SnapScroller vertical = scroll.verticalBar;
					boolean result;
					if ((vertical != null ? !(consumed | vertical.onTouchEvent(action, x, y)) : !consumed)
						&& !screen.timeline.dispatchTouch(action, x, y)) {
						Hud fx = screen.hud;
						result = fx.game.rightSprite.onTouch(false, action, x, y) || fx.game.leftSprite.onTouch(false, action, x, y);
					} else {
						result = true;
					}
					if (result) {
						return true;
					}
					break;
				}
				case 151: {
					// Question round: the background first, then the answer buttons up to
					// colorCount, then the HUD panels.
					PuzzleScene puzzle = gameState;
					boolean consumed = puzzle.background.dispatchTouch(action, x, y);
					for (int i = 0; !consumed && i < puzzle.colorCount; i++) {
						consumed = puzzle.buttons[i].dispatchTouch(action, x, y);
					}
					if (!consumed) {
						HudSelector hud = puzzle.gameHud;
						consumed = hud != null && (hud.screen.rightSprite.onTouch(true, action, x, y) || hud.screen.leftSprite.onTouch(true, action, x, y));
					}
					handled = consumed;
					break;
				}
			}
		}
		return handled;
	}
	
	@Override
	public boolean onBack() {
		boolean handled = false;
		if (!sceneManager.empty) {
			if (!sceneManager.empty) {
				sceneManager.current.onBack();
				handled = true;
			}
		} else if (dialogLayer != null && !dialogLayer.visible) {
			switch (currentMode) {
				case 21: {
					// An open promo scene is closed before anything else reacts.
					if (menuItems[selectedMenuIndex].isOpen()) {
						menuItems[selectedMenuIndex].dismiss();
						return true;
					}
					SoundBank.play(5, false);
					// Leaving the grid sets isPaused, so mode 22 later returns to menu stage 2
					// instead of starting a round.
					if (gameState.inputHandler.isFinished(true)) {
						isPaused = true;
						gameState.inputHandler.resetBoard();
					}
					break;
				}
				case 151: {
					SoundBank.play(5, false);
					// Back during a question ends the round through mode 52.
					mode = 52;
					break;
				}
				case 5: {
					if (menuItems[selectedMenuIndex].isOpen()) {
						menuItems[selectedMenuIndex].dismiss();
						return true;
					}
					boolean shouldExit = true;
					// On the first menu stage, Back exits directly when the game was launched from
					// an intent, and otherwise goes through levelController.showPopup(). Deeper stages
					// return to stage 0.
					if (levelController.stage == 0) {
						if (AppSettings.launchedFromIntent) {
							shouldExit = false;
							GLView.restartOrExit(false);
						}
					} else {
						SoundBank.play(5, false);
						levelController.setStage(0, true);
						shouldExit = false;
					}
					if (shouldExit) {
						SoundBank.play(4, false);
						levelController.showPopup();
					}
					break;
				}
			}
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Runs on every tick while pendingStep is nonzero. With pendingStep 2 on the level grid, it
	 * first closes a dialog of type 2, 3 or 9; failing that, it dismisses a promo scene in phase
	 * 1; failing that, it taps every opened cell with no stars. During a question it taps the
	 * button from findCorrectButton when that button's state is 50.
	 */
	public final void autoSolveRemaining() {
		// Assumes mode 2 has run, since it reads gameState, menuItems and sceneManager.
		switch (currentMode) {
			case 21: {
				if (pendingStep == 2) {
					if (!sceneManager.empty) {
						if (!sceneManager.empty ? sceneManager.current.isActive() : false) {
							int currentType = sceneManager.empty ? -1 : sceneManager.current.type;
							if (currentType == 2 || currentType == 3 || currentType == 9) {
								if (!sceneManager.empty) {
									sceneManager.current.onBack();
								}
							}
						}
					} else if (menuItems[selectedMenuIndex].isOpen() && menuItems[selectedMenuIndex].phase == 1) {
						menuItems[selectedMenuIndex].dismiss();
					} else {
						// GameBoard.columns bounds the rows and 4 bounds the columns, matching the
						// cells[col][row] layout used elsewhere.
						for (int row = 0; row < GameBoard.columns; ++row) {
							for (int col = 0; col < 4; ++col) {
								GameBoard.Cell cell = gameState.stats.cellAt(col, row);
								if (cell.opened && cell.stars == 0) {
									TouchItem item = gameState.inputHandler.cells[col][row];
									onEvent(item, item.eventIndex);
								}
							}
						}
					}
				}
				break;
			}
			case 151: {
				TouchItem item = gameState.findCorrectButton();
				// The correct button is tapped only when its state is 50.
				if (item.state == 50) {
					onEvent(item, item.eventIndex);
				}
				break;
			}
		}
	}
	
	@Override
	public void onTick(int deltaMillis) {
		if (deltaMillis > 1000) {
			deltaMillis = 1000;
		}
		
		// Requests run one at a time. A finished head is removed from the queue, its handler is
		// called, and the next request starts.
		HttpRequestTask task = HttpRequestTask.current;
		if (task == null) {
			HttpRequestTask.startNext();
		} else if (task.done) {
			HttpRequestTask.queue.remove(0);
			task = HttpRequestTask.current;
			HttpRequestTask.ResponseHandler handler = task.handler;
			if (handler != null) {
				handler.onResponse(task, task.requestType, task.responseCode, task.response);
			}
			HttpRequestTask.startNext();
		}
		
		// Both quotas advance every tick, whatever the mode.
		revealQuota.advance(deltaMillis);
		timeQuota.advance(deltaMillis);
		switch (currentMode) {
			case 0: {
				logoIntro = new LogoIntro(this, screenRight, screenBottom, screenRight / 2);
				mode = 1;
				break;
			}
			case 1: {
				// The intro is skipped when launched from an intent; otherwise update must report
				// 1. The loading overlay appears and mode 2 follows.
				if (AppSettings.launchedFromIntent || logoIntro.update(deltaMillis) == 1) {
					app.ui.widget.TextLabel dialog = new app.ui.widget.TextLabel(1, -1610612736);
					dialog.setText(Dialogs.loading, -1);
					dialog.visible = true;
					dialogLayer = dialog;
					mode = 2;
				}
				break;
			}
			case 2: {
				// One-time setup: menu controller, ad handle, music, crash-report data, age check,
				// level data, puzzle model, background, particles and promo scenes.
				levelController = new MainMenu(gameContext, this);
				AdStats.handle = this;
				SoundBank.setTrack(Config.musicTrack);
				ErrorReporter errorReporter = ACRA.getErrorReporter();
				errorReporter.putCustomData("instId2", AppSettings.installId);
				adCounter = GameActivity.activeInstance.adController.userAge;
				if (adCounter < 1) {
					AgeDialog dialog = new AgeDialog(1111, this, 1, R.drawable.btn3);
					ageDialog = dialog;
					sceneManager.add(dialog);
				}
				Mark.load();
				gameState = new PuzzleScene(this);
				GameBoard stats = gameState.stats;
				backgroundTile = new TextureTile(GLView.screenWidth, GLView.screenHeight, 1073741824, -1073741824);
				backgroundTile.renderTiledTexture("Gui/quiz/backgnd_patt", 0, 1.0f);
				levelController.initBackground();
				starBurst = new ParticleSystem("Parts/rect_stars_fall_down.ps", "Parts/parts");
				buildMenuPanel();
				ArrayList<Scene> scenesList = new ArrayList<>();
				// The hint indices are reset before rebuilding, so a scene left out keeps -1.
				firstHintIndex = secondHintIndex = -1;
				// Each promo is offered only when its target app is missing. When PromoSceneB is
				// installed, only its texture is loaded.
				if (!DeviceUtil.isPackageInstalled(AppSettings.app, PromoSceneA.reversedPackageName().reverse().toString())) {
					scenesList.add(new PromoSceneA(this));
					firstHintIndex = scenesList.size() - 1;
				}
				if (!PromoSceneB.isInstalled()) {
					scenesList.add(new PromoSceneB(this));
					secondHintIndex = scenesList.size() - 1;
				} else {
					Scene.loadPromoTexture();
				}
				if (scenesList.isEmpty()) {
					scenesList.add(new EmptyScene());
				}
				// Copies the list into the array; placeholder or not, index 0 is valid, which
				// selectedMenuIndex relies on.
				menuItems = new Scene[scenesList.size()];
				for (int i = 0; i < scenesList.size(); ++i) {
					Scene scene = scenesList.get(i);
					menuItems[i] = scene;
				}
				selectedMenuIndex = 0;
				StatsReporter.init(this, stats);
				levelController.buildMenu();
				gameState.inputHandler.buildLayout();
				if (AppSettings.launchedFromIntent) {
					// The grid needs a chosen difficulty: without one the menu comes up.
					if (GameBoard.difficulty != -1) {
						gameState.clearBoard();
					} else {
						setMode(4);
					}
					logoIntro.jumpToEnd();
				} else {
					setMode(3);
				}
				// Hiding the overlay enables onTouch and onBack for the mode's widgets.
				dialogLayer.hide();
				GameActivity.activeInstance.getAdController().setListener(this);
				break;
			}
			case 3: {
				// Ads are initialized on the first mode-3 tick with adCounter above 0, and
				// retryCounter becomes 1. Until then the mode waits, and afterwards it goes to
				// mode 4 when the intro's update returns 2.
				if (retryCounter == 0) {
					if (adCounter > 0) {
						GameActivity.activeInstance.getAdController().initializeAds(adCounter);
						++retryCounter;
					}
				} else if (retryCounter == 1 && logoIntro.update(deltaMillis) == 2) {
					setMode(4);
				}
				break;
			}
			case 4:
			case 6: {
				backgroundTile.updateAlpha(deltaMillis);
				logoIntro.update(deltaMillis);
				
				boolean updated = levelController.update(deltaMillis, currentMode);
				// Mode 4 runs one update and moves to 5; mode 6 keeps updating until the
				// controller returns true, then clears the board.
				if (currentMode == 4) {
					setMode(5);
				} else if (updated) {
					gameState.clearBoard();
				}
				break;
			}
			case 5: {
				// An open promo scene that reports true from update halts the menu animation for
				// that tick.
				if (menuItems[selectedMenuIndex].update(deltaMillis)) {
					break;
				}
				backgroundTile.updateAlpha(deltaMillis);
				logoIntro.update(deltaMillis);
				levelController.update(deltaMillis, currentMode);
				break;
			}
			case 50: {
				gameState.updateOptions(deltaMillis);
				break;
			}
			case 151: {
				gameState.update(deltaMillis);
				backgroundTile.updateAlpha(deltaMillis);
				break;
			}
			default: {
				switch (currentMode) {
					// Entered after a round ends (mode 53) or when the grid is opened. It resets
					// the star counter and HUD panels, scores the played level if there was one,
					// then lays out the grid.
					case 20: {
						SoundBank.stop(14);
						SoundBank.stop(13);
						QuizScreen screen = gameState.inputHandler;
						Hud flyer = screen.hud;
						flyer.setCounterText(flyer.shownIndex = flyer.screen.answers.totalStars);
						flyer.game.rightSprite.setActive(false);
						flyer.game.leftSprite.setActive(false);
						flyer.game.rightSprite.pressPanel(false);
						flyer.game.leftSprite.pressPanel(false);
						int focusRow;
						if (screen.model.board != null) {
							PuzzleScene puzzle = screen.model;
							StatusButton selected = puzzle.levelInfo;
							int column = selected.counterA;
							int row = selected.counterB;
							// A level counts as won only when every row was answered with fewer
							// than 3 misses. An incomplete round adds an attempt, and a completed
							// round at 3 misses records nothing.
							boolean completed = puzzle.row == puzzle.board.length;
							boolean alive = screen.game.missCount < 3;
							if (!completed) {
								screen.answers.cellAt(column, row).attempts++;
							} else if (alive) {
								int stars = ((app.quiz.hud.QuizHud) screen.model.overlay).level;
								GameBoard board = screen.answers;
								GameBoard.Cell cell = board.cells[column][row];
								if (!cell.opened) {
									// The played cell must already be opened; otherwise the
									// exception aborts this tick.
									throw new ArithmeticException("/ by zero");
								}
								int previousStars = cell.stars;
								// The cell keeps its best score, so gained can be zero or
								// negative, and then nothing unlocks and no star flies. For
								// example, 2 stars before and 3 now gives gained 1.
								int gained = stars - previousStars;
								cell.set(true, Math.max(stars, previousStars), AdStats.globalTime);
								board.save();
								GameScreen game = screen.game;
								if (!AppSettings.rateAccepted && !AppSettings.rateCancelled) {
									int solved = game.gameState.stats.levelLevelWins;
									// The rate prompt appears on every fourth level win until the
									// user accepts or cancels.
									if (solved > 0 && solved % 4 == 0) {
										MenuLayout mp = new MenuLayout(2);
										mp.addLabelScaled(Labels.rateItTitle, 9.0f, -14614752);
										mp.addLabelScaled(Labels.rateItMsgs[0], 6.0f, -1);
										mp.addLabelScaled(Labels.rateItMsgs[1], 12.0f, -14614752);
										mp.addLabel(Labels.rateItMsgs[2], -256);
										mp.setLeftLabel(Labels.rateItButtons[0]);
										mp.setRightLabel(Labels.rateItButtons[1]);
										SoundBank.play(9, false);
										game.sceneManager.add(mp);
									}
								}
								if (gained > 0) {
									StatusButton tile = screen.cells[column][row];
									tile.applyState(true, stars);
									// Rows come in blocks of four: row 5 is in block 1.
									int block = row / 4;
									// unlock the neighbouring levels of the same block
									if (column < 3) {
										int nextColumn = column + 1;
										if (!screen.answers.cellAt(nextColumn, row).opened) {
											int previousRow = row - 1;
											int previousBlock = previousRow / 4;
											boolean unlock;
											if (row > 0 && block == previousBlock) {
												GameBoard.Cell neighbour = screen.answers.cellAt(nextColumn, previousRow);
												unlock = neighbour.opened && neighbour.stars > 0;
											} else {
												unlock = true;
											}
											if (unlock) {
												screen.answers.openCell(nextColumn, row);
												screen.cells[nextColumn][row].applyState(true, 0);
												if (row > 0 && block == previousBlock) {
													screen.updateCellFlags(screen.cells[nextColumn][previousRow], nextColumn, previousRow, previousBlock);
												}
											}
										}
									}
									// The cell below opens only within the same block, and only
									// when its left neighbour is opened with stars, or at column
									// 0. Row 3 to row 4 crosses blocks and never opens.
									if (row < GameBoard.columns - 1) {
										GameBoard nextStats = screen.answers;
										int nextRow = row + 1;
										GameBoard.Cell below = nextStats.cells[column][nextRow];
										int nextBlock = nextRow / 4;
										if (!below.opened && block == nextBlock) {
											boolean unlock;
											if (column > 0) {
												GameBoard.Cell neighbour = nextStats.cellAt(column - 1, nextRow);
												unlock = neighbour.opened && neighbour.stars > 0;
											} else {
												unlock = true;
											}
											if (unlock) {
												screen.answers.openCell(column, nextRow);
												screen.cells[column][nextRow].applyState(true, 0);
												if (column > 0) {
													int previousColumn = column - 1;
													screen.updateCellFlags(screen.cells[previousColumn][nextRow], previousColumn, nextRow, nextBlock);
												}
											}
										}
									}
									screen.updateCellFlags(tile, column, row, block);
									GameBoard progress = screen.answers;
									int newLevel;
									if (gained > 0) {
										// A new pack opens only when the level for the star total
										// rises. Its header activates, its first cell opens at row
										// newLevel*4 (row 8 for level 2), and the dialog waits in
										// infoPanel.
										int oldLevel = GameBoard.levelForScore(progress.totalStars);
										newLevel = GameBoard.levelForScore(progress.totalStars += gained);
										if (newLevel >= GameBoard.columns || newLevel <= oldLevel) {
											newLevel = -1;
										}
									} else {
										newLevel = -1;
									}
									if (newLevel > 0) {
										screen.headers.get(newLevel - 1).active = true;
										MenuLayout levelUp = new MenuLayout(9);
										levelUp.addLabelScaled(Labels.packOpenTitle, 8.0f, -14614752);
										levelUp.addLabelScaled(Labels.quizPack + " " + (newLevel + 1), 7.0f, -128);
										levelUp.addLabelScaled(Labels.packOpenMsg1, 7.0f, -256);
										levelUp.setLeftLabel(Dialogs.ok);
										GameScreen owner = screen.game;
										levelUp.particles = owner.starBurst;
										levelUp.baseParticleSize = GLView.screenWidth * 0.075f;
										levelUp.hasParticles = true;
										levelUp.particleTint = Config.particleTint;
										owner.infoPanel = levelUp;
										int firstRow = newLevel * 4;
										screen.answers.openCell(0, firstRow);
										StatusButton firstTile = screen.cells[0][firstRow];
										firstTile.applyState(true, 0);
										screen.model.levelInfo = screen.cells[0][firstRow];
									} else {
										screen.game.infoPanel = null;
									}
									ScrollContainer scroll = screen.grid;
									if (scroll.items.indexOf(tile) == -1) {
										// the tile must belong to the scroll container
										throw new ArithmeticException("/ by zero");
									}
									// The tile's screen position is the scroll offset plus its own
									// offset plus the container bounds; stars fly from the tile's
									// centre to the HUD counter.
									float offsetX = scroll.offsetX;
									PointF tilePos = tile.offset;
									float screenX = offsetX + tilePos.x + scroll.boundsLeft;
									float screenY = scroll.offsetY + tilePos.y + scroll.boundsTop;
									PointF onScreen = new PointF(screenX, screenY);
									Hud fx = screen.hud;
									float startX = tile.width / 2.0f + onScreen.x;
									float startY = tile.height / 2.0f + onScreen.y;
									float endX = fx.numberX;
									float endY = fx.height / 2.0f + fx.game.rightSprite.altOffsetY;
									// one flying star per star gained
									for (int i = 0; i < gained; i++) {
										int easing;
										float side;
										if (i == 1) {
											easing = 1;
											side = -1.0f;
										} else if (i == 2) {
											easing = 3;
											side = 1.0f;
										} else {
											easing = 0;
											side = 0.0f;
										}
										float middle = (startX + endX) / 2.0f;
										float midX = GLView.screenWidth * 0.3f * side + middle;
										AnimationSet[] flights = fx.effects;
										AnimationSet flight = new AnimationSet();
										flight.setAnimator(3, new TweenSegment(startY, endY, 800, easing));
										flight.setAnimator(2, new KeyframeAnimator(new float[]{startX, midX, endX}, 800, false));
										float scale = fx.effectHeight;
										flight.setAnimator(0, new KeyframeAnimator(new float[]{0.0f, scale * 8.0f, scale}, 800, false));
										flights[i] = flight;
										fx.effectSprites[i].setScale(fx.effectHeight);
									}
								}
							}
							focusRow = screen.model.levelInfo.counterB;
						} else {
							// Without a played level, focus goes to the largest row holding an
							// opened cell with no stars.
							focusRow = 0;
							for (int column = 0; column < 4; column++) {
								for (int row = 0; row < GameBoard.columns; row++) {
									if (focusRow < row) {
										GameBoard.Cell cell = screen.answers.cellAt(column, row);
										if (cell.opened && cell.stars == 0) {
											focusRow = row;
										}
									}
								}
							}
						}
						screen.fadeTo(true);
						// Four rows of a block are followed by one header in the scroll list, so
						// row 6 maps to page 1*5+2 = 7.
						int page = focusRow / 4 * 5 + focusRow % 4;
						ScrollContainer scroll = screen.grid;
						scroll.layout();
						SnapScroller horizontal = scroll.horizontalBar;
						if (horizontal != null) {
							horizontal.snapTo(0);
						}
						SnapScroller vertical = scroll.verticalBar;
						if (vertical != null) {
							vertical.snapTo(page);
						}
						// stagger the appearance of the visible rows
						int firstVisible = -1;
						// A row is visible when its first cell is in view. Visible cells are
						// staggered by 50 ms per step: with first visible row 2, row 3 and column
						// 1 give (3-2+1)*50 = 100 ms.
						for (int row = 0; row < GameBoard.columns; row++) {
							boolean visible = screen.grid.isItemInView(row * 4 + 0);
							if (visible && firstVisible == -1) {
								firstVisible = row;
							}
							for (int column = 0; column < 4; column++) {
								int delay = (row - firstVisible + column) * 50;
								if (visible) {
									screen.cells[column][row].playOnIdle(delay);
								} else {
									screen.cells[column][row].playOnIdle(0);
								}
							}
						}
						int totalStars = screen.answers.totalStars;
						for (LevelBadge badge : screen.headers) {
							int required = GameBoard.scoreThreshold(badge.level);
							// Each badge stays locked until totalStars reaches scoreThreshold for
							// its level. Its subtitle is right-aligned inside the padding, with the
							// icon just to the left of it.
							badge.active = totalStars >= required;
							TextLabel label = TextLabel.create("" + required, 2, badge.width, badge.iconSize, 1);
							GLView.MyStringSetColor(label.handle, -13312);
							badge.subtitle = label;
							float labelWidth = label.getLineWidth(0);
							float badgeWidth = badge.width;
							float padding = badge.padding;
							float half = labelWidth / 2.0f;
							// For example, a badge 200 wide with padding 10 and a label 40 wide
							// puts the label centre at 200-(10+20) = 170.
							badge.subtitleOffsetX = badgeWidth - (padding + half);
							badge.subtitleOffsetY = -badge.subtitle.getHeight() / 2.0f;
							float iconWidth = badge.hudSprite.getWidthScaled();
							badge.iconX = badge.subtitleOffsetX - (iconWidth / 2.0f + half);
							badge.startPress();
						}
						screen.titleRow.startPress();
						for (int i = 0; i < 4; i++) {
							screen.fadeInAnims[i].reset();
						}
						screen.activeAnims = screen.fadeInAnims;
						screen.timeline.startPress();
						// The background fades from 0 to 255 over 400 ms as the grid takes over in
						// mode 21.
						backgroundTile.alphaAnimator = new TweenSegment(0.0f, 255.0f, 400, 0);
						backgroundTile.updateAlpha(deltaMillis);
						mode = 21;
						break;
					}
					case 21: {
						if (menuItems[selectedMenuIndex].update(deltaMillis)) {
							break;
						}
						MenuLayout panel = infoPanel;
						// A queued pack-opened dialog is shown once, then cleared, with the music
						// faded.
						if (panel != null) {
							sceneManager.add(panel);
							infoPanel = null;
							SoundBank.fade(1);
						}
						gameState.onIdle();
						gameState.inputHandler.update(deltaMillis, false);
						backgroundTile.updateAlpha(deltaMillis);
						break;
					}
					case 22: {
						QuizScreen screen = gameState.inputHandler;
						// screen.update returns true once the grid has finished its exit; only
						// then does the next step run.
						if (screen.update(deltaMillis, true)) {
							GameScreen game = screen.game;
							if (game.isPaused) {
								game.isPaused = false;
								// After a paused round the menu returns to stage 2. buttons[1][2]
								// is disabled when there is no saved game, and buttons[2][1]
								// shows the difficulty and total stars.
								boolean hasSaved = !game.gameState.stats.firstRun;
								MainMenu panel = game.levelController;
								((Actor) panel.buttons[1][2]).setEnabled(hasSaved);
								panel.setStage(2, false);
								((LevelCard) panel.buttons[2][1]).setLevel(GameBoard.difficulty, panel.screen.gameState.stats.totalStars);
								game.mode = 4;
							} else {
								// lay out a new round
								PuzzleScene puzzle = screen.model;
								// Lays out a new round: progress bar, HUD, hint panels, mascot
								// preview and answer buttons.
								float backWidth = puzzle.background.width;
								float[] timeFactors = GameBoard.difficultyMultipliers;
								int difficulty = GameBoard.difficulty;
								// The delay after a right answer scales the difficulty's factor by
								// 400, so a factor of 2.5 gives 1000.
								GameBoard.roundDelay = (int) (timeFactors[difficulty] * 400.0f);
								// The star ceiling is the difficulty's threshold times 8, matching
								// the 8-segment bar.
								GameBoard.maxStars = GameBoard.scoreThresholds[difficulty] * 8;
								(puzzle.overlay = app.quiz.hud.QuizHud.create(puzzle, screenRight - backWidth * 1.25f, 0.4f, GameBoard.maxStars, puzzle)).offset
									.set(0.0f, 0.0f);
								GameScreen context = puzzle.context;
								context.missCount = 0;
								context.startTimeMillis = 0L;
								puzzle.overlay.startPress();
								app.quiz.hud.QuizHud bar = (app.quiz.hud.QuizHud) puzzle.overlay;
								int filled = 0;
								if (bar.filledCount != filled) {
									bar.filledCount = filled;
									bar.updateCounter();
								}
								puzzle.overlay.restart();
								puzzle.background.startPress();
								// Answers sit in two columns, each half the width minus half the
								// gap. Rows are stacked up from the bottom, and more than four
								// answers add a third row at the bottom: with six, buttons 4 and 5
								// take row2Y.
								puzzle.buttons = new Actor[puzzle.colorCount];
								float gap = DeviceUtil.mmToScaledPx(1.0f);
								float buttonWidth = screenRight / 2 - gap / 2.0f;
								// Button height is at least 8 mm, scaled.
								float buttonHeight = Math.max(DeviceUtil.mmToScaledPx(8.0f), GLView.screenWidth * 0.365f * 7.4f / 29.2f);
								float spacing = 0.1f * buttonHeight;
								puzzle.col0X = 0.0f;
								puzzle.col1X = buttonWidth + 0.0f + gap;
								if (puzzle.colorCount > 4) {
									puzzle.row1Y = (puzzle.row2Y = screenBottom - spacing - buttonHeight) - spacing - buttonHeight;
								} else {
									puzzle.row1Y = screenBottom - spacing - buttonHeight;
								}
								puzzle.row0Y = puzzle.row1Y - spacing - buttonHeight;
								HudSelector hud = new HudSelector(puzzle.context, puzzle);
								puzzle.gameHud = hud;
								// The HUD sits one spacing above the top answer row, and its touch
								// offsets are derived from that top edge.
								float hudBottom = puzzle.row0Y - spacing;
								float hudHeight = hud.cellHeight;
								float hudTop = hudBottom - hudHeight;
								hud.touchX = hudTop;
								hud.touchY = hudHeight / 2.0f + hudTop;
								hud.screen.leftSprite.setTouchOffset(true, 0.0f, hud.cellOffset + hudTop);
								GameScreen hudScreen = hud.screen;
								hudScreen.rightSprite.setTouchOffset(true, GLView.screenWidth - hudScreen.leftSprite.getButtonHeight(true), hud.cellOffset + hudTop);
								// The marker's own scale and scaled height start the life-lost
								// animation.
								float iconWidth = hud.markerBar.getScale();
								float iconHeight = hud.markerBar.getHeightScaled();
								AnimationSet intro = new AnimationSet();
								intro.setAnimator(0, new TweenSegment(iconWidth, iconWidth * 3.0f, 800, 0));
								intro.setAnimator(4, new TweenSegment(255.0f, 128.0f, 800, 1));
								float dropFrom = hud.touchY;
								float dropTo = iconHeight / 2.0f + GLView.screenHeight;
								TweenSegment drop = new TweenSegment(dropFrom, dropTo, 800, 2);
								drop.tension = 4.0f;
								intro.setAnimator(3, drop);
								hud.progress = intro;
								// Advancing past the 800 ms duration leaves the intro animation
								// finished from the start.
								intro.advance(801);
								puzzle.gameHud.setSelected(3 - puzzle.context.missCount);
								HudSelector selector = puzzle.gameHud;
								selector.screen.rightSprite.setActive(true);
								selector.screen.leftSprite.setActive(true);
								selector.screen.leftSprite.leftPanel.setPressed(false);
								selector.screen.rightSprite.pressPanel(true);
								selector.screen.leftSprite.pressPanel(true);
								TweenSegment pulse = selector.scaleAnim;
								pulse.setReversed(false);
								pulse.restart();
								TweenSegment glow = selector.fadeIn;
								glow.setReversed(false);
								glow.restart();
								puzzle.cellSize0 = hudTop - (puzzle.fadeX = puzzle.overlay.height);
								puzzle.currentScreen = puzzle.createPreview();
								for (int i = 0; i < puzzle.colorCount; i++) {
									Actor[] answers = puzzle.buttons;
									Actor answer = Actor.create(puzzle.context, buttonWidth, buttonHeight, 0.5f);
									answer.setFrame(R.drawable.btn13, 0xFFFFFF, 0x808080);
									answers[i] = answer;
									float posX = i % 2 == 0 ? puzzle.col0X : puzzle.col1X;
									float posY = i < 2 ? puzzle.row0Y : i < 4 ? puzzle.row1Y : puzzle.row2Y;
									puzzle.buttons[i].offset.set(posX, posY);
								}
								Hud fx = puzzle.inputHandler.hud;
								// Clears the flying-star animations left from the last scoring.
								for (int i = 0; i < 3; i++) {
									fx.effects[i] = null;
								}
								int stars = fx.screen.answers.totalStars;
								if (fx.shownIndex != stars) {
									fx.setCounterText(stars);
									fx.shownIndex = stars;
								}
								puzzle.mode = -1;
								// Mode 50 runs the option update, which moves the round forward
								// from here.
								puzzle.context.mode = 50;
							}
						}
						backgroundTile.updateAlpha(deltaMillis);
						break;
					}
					case 52: {
						gameState.endRound(0);
						break;
					}
					case 53: {
						PuzzleScene puzzle = gameState;
						puzzle.update(deltaMillis);
						// Scoring waits until the preview, every answer button and the background
						// are idle, then mode 20 takes over.
						boolean allAnimated = true;
						for (Actor button : puzzle.buttons) {
							allAnimated &= button.idle;
						}
						if (puzzle.currentScreen.idle & allAnimated & puzzle.background.idle) {
							puzzle.context.mode = 20;
						}
						break;
					}
					case 54: {
						gameState.updateTimer(deltaMillis);
						break;
					}
				}
				break;
			}
		}
		
		// Dialogs run one at a time from the head of the stack: measured on their first frame,
		// slid in, run, faded out and then popped.
		ViewManager manager = sceneManager;
		if (!manager.empty) {
			Element current = manager.current;
			if (current != null) {
				if (current.state == -1) {
					// first frame of a new dialog: measure and place it
					Element element = manager.current;
					element.manager = manager;
					// Dialogs with a listener span the full width between border frames; others
					// keep 1% side margins and 0.5% vertical margins. The two margins are equal in
					// both cases, so offsetY comes out 0.
					boolean decorated = element.listener != null;
					float frameX;
					if (decorated) {
						frameX = 0.0f;
					} else {
						frameX = GLView.screenWidth * 0.01f;
					}
					float topMargin;
					if (decorated) {
						topMargin = BorderRenderer.frameHeight;
					} else {
						topMargin = GLView.screenHeight * 0.005f;
					}
					float bottomMargin;
					if (decorated) {
						bottomMargin = BorderRenderer.frameHeight;
					} else {
						bottomMargin = GLView.screenHeight * 0.005f;
					}
					element.offsetY = (topMargin - bottomMargin) / 2.0f;
					float screenWidth = GLView.screenWidth;
					float dialogWidth = screenWidth - frameX * 2.0f;
					float padding = 0.01f * screenWidth;
					// For example, with width 1000 and no listener, frameX is 10, the dialog is
					// 980 wide, and its content is 960 wide after 10 of padding on each side.
					float dialogHeight = element.layout(dialogWidth, dialogWidth - padding * 2.0f, padding, 0.005f * GLView.screenHeight);
					float textLeft = (GLView.screenWidth - dialogWidth) / 2.0f;
					float textTop = (GLView.screenHeight - dialogHeight) / 2.0f;
					element.bounds = new RectF(textLeft, textTop, dialogWidth + textLeft, textTop + dialogHeight);
					float totalHeight = topMargin + dialogHeight + bottomMargin;
					Sprite background = new Sprite(0.5f, 0.5f);
					background.setColorVerts(GLView.screenWidth, totalHeight, element.palette.fill);
					element.sprite = background;
					if (decorated) {
						int color = element.palette.stroke;
						BorderRenderer.topBorder.setColor(color);
						BorderRenderer.bottomBorder.setColor(color);
					}
					element.state = 0;
				}
				if (manager.current.isIdle()) {
					Element element = manager.current;
					// An idle dialog in state 0 slides up from below over 400 ms. Its nextState of
					// 1 is applied a few lines later, in the same tick.
					if (element.state == 0) {
						float from = GLView.screenHeight - element.bounds.top;
						element.animation = new TweenSegment(from, 0.0f, 400, 3);
						element.onResume();
						element.nextState = 1;
					}
				}
				Element element = manager.current;
				int nextState = element.nextState;
				if (nextState != -1) {
					element.state = nextState;
					element.nextState = -1;
				}
				if (!element.isIdle()) {
					// State 1 slides in until the animation ends. State 2 runs the dialog until
					// onUpdate returns true, then fades it out. State 3 animates back to state 0.
					switch (element.state) {
						case 1: {
							element.animation.advance(deltaMillis);
							if (!element.animation.running) {
								element.nextState = 2;
							}
							break;
						}
						case 2: {
							if (element.onUpdate(deltaMillis)) {
								element.fadeOut();
							}
							break;
						}
						case 3: {
							element.animation.advance(deltaMillis);
							if (!element.animation.running) {
								element.nextState = 0;
							}
							break;
						}
						default:
							break;
					}
					// The border glow animates only for dialogs with a listener, which are drawn
					// with frames.
					if (element.listener != null) {
						BorderRenderer.glow.advance(deltaMillis);
					}
					element.onTimer(deltaMillis);
				}
				// A dialog that has returned to idle is destroyed and removed along with its id,
				// and updateCurrent picks the next one.
				if (manager.current.isIdle()) {
					manager.elements.get(0).onDestroy();
					manager.elements.remove(0);
					manager.elementIds.remove(0);
					manager.updateCurrent();
				}
			}
		}
		// The auto-solve step runs last, after the mode and dialog updates of this tick.
		if (pendingStep != 0) {
			autoSolveRemaining();
		}
	}
	
	/**
	 * Shows the loading overlay, sends the click on a promo scene with install id, package tag,
	 * version, language, global seconds and placement, and closes the scene at once. onResponse
	 * hides the overlay again.
	 */
	public void reportStats(Scene scene, int placement) {
		dialogLayer.visible = true;
		HashMap<String, String> data = new HashMap<>();
		data.put("instId2", AppSettings.installId);
		data.put("pkgNam", "logoquiz");
		data.put("pkgVrsC", "" + AppSettings.instance.currentVersion);
		String language = ContextProvider.language();
		// A null language is sent as an empty value.
		data.put("locLng", language == null ? "" : language);
		data.put("globSec", (AdStats.globalTime / 1000L) + "");
		String sceneId = "";
		// The scene id and placement are combined into the splId field through
		// StringBuilders.appendPair.
		sceneId = StringBuilders.appendPair(
			new StringBuilder().append(sceneId), scene.id, data, "plId", "")
			.append(placement).toString();
		data.put("splId", sceneId);
		String queryString = StatsReporter.toQuery(data);
		// Only the two promo types send a request, as types 31 and 32; any other scene is still
		// dismissed.
		if (scene instanceof PromoSceneA) {
			HttpRequestTask.enqueue(this, 31, "https://games.example/tal/cq/clq.php", false, queryString);
		} else if (scene instanceof PromoSceneB) {
			HttpRequestTask.enqueue(this, 32, "https://games.example/earth3d/clq.php", false, queryString);
		}
		SoundBank.play(4, false);
		menuItems[selectedMenuIndex].dismiss();
	}
	
	public final void buildMenuPanel() {
		// No-connection dialog of type 0 with an OK button, built once in mode 2 and re-added
		// after every failed reply.
		MenuLayout ext = new MenuLayout(0);
		ext.addLabelScaled(Dialogs.noInetTitle, 8.0f, -15724289);
		ext.addLabelScaled(Dialogs.noInetMsg1, 5.0f, -1);
		ext.addLabelScaled(Dialogs.noInetMsg2, 6.0f, -11812413);
		ext.setLeftLabel(Dialogs.ok);
		menuPanel = ext;
	}
}
