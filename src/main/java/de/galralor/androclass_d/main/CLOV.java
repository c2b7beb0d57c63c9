/*
 * Shows one class's seating plan as draggable seat views and lets the user record marks, notes and
 * category entries per pupil. A mode spinner decides what a seat tap does: view details, enter a
 * mark for a unit, pick from a category palette, toggle a category entry, open the class list, or
 * edit the seat layout with selection, alignment, swapping and undo. The class, plan, lesson, unit
 * and date controls set filter fields, then restart LoaderManager queries 0 to 4. onLoadFinished
 * hands each cursor to populateFromCursor, which fills counters and chips on the matching seats.
 * Each seat keeps an Event holding its pupil id, plan id, dp position, rotation and a 1/-1 marking
 * flag, and results from launched screens are routed by the requestCode field.
 */
package de.galralor.androclass_d.main;

import android.animation.Animator;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.galralor.androclass.base.SIO;
import de.galralor.androclass.layout.XYScrollView;
import de.galralor.androclass.view.SeatLayout;
import de.galralor.androclass.view.SeatingPlanLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.DbRecordLoader;
import unnamed.Assessment;
import unnamed.Registry;
import unnamed.AxisConfig;
import unnamed.Price;
import unnamed.CategoryModel;
import unnamed.ValuePair;
import unnamed.CellFactory;
import unnamed.UiUtils;
import unnamed.Transaction;
import unnamed.NamedItem;
import unnamed.Track;
import unnamed.Transaction2;
import unnamed.ContactDialogs;
import unnamed.Contact;
import unnamed.CryptoUtil;
import unnamed.Database;
import unnamed.DateUtils2;
import unnamed.DateSetHandler;
import unnamed.EmailIntents;
import unnamed.Reading;
import unnamed.Reminder3;
import unnamed.MarkSchemes;
import unnamed.Group;
import unnamed.Helper;
import unnamed.TextItem;
import unnamed.IconTextAdapter;
import unnamed.Lesson;
import unnamed.Task;
import unnamed.LessonUtils;
import unnamed.ListHelper;
import unnamed.StorageUtil;
import unnamed.StorageUtil2;
import unnamed.RowIdHolder;
import unnamed.EvaluationHelper;
import unnamed.RawQueryLoader;
import unnamed.RecordReader;
import unnamed.Session;
import unnamed.Event;
import unnamed.SeatPlanUtils;
import unnamed.SeatingPlanTable;
import unnamed.Product;
import unnamed.PreferenceSettings;
import unnamed.StringListAdapter;
import unnamed.ResourceKeys;
import unnamed.SubjectDialogs;

public class CLOV extends SIO implements LoaderManager.LoaderCallbacks {
	/**
	 * Spinner position of the seat-editing mode, set in populateModeSpinner to the number of
	 * type-0 categories plus 4. Until then it is -1, which no spinner position matches. Being
	 * static, it is shared by every instance of the screen.
	 */
	private static int seatModeIndex = -1;
	private static final String fileNamePrefix = ResourceKeys.getString(6);
	/**
	 * Cached list the random-pupil button draws from. It is loaded on the first click when null or
	 * empty and set back to null when the class changes, so a new class gets its own list.
	 */
	private static List<Transaction2> allPupils = null;
	/**
	 * Lessons of the current class as loaded by populateLessonSpinner. Lesson spinner positions
	 * index straight into this list.
	 */
	List<Price> lessons;
	List<Track> classItems;
	private Spinner lessonSpinner;
	private Spinner unitSpinner;
	private ImageView alignRowButton;
	private ImageView swapButton;
	private ImageView editPlanButton;
	private ImageView randomPupilButton;
	private ImageView exportButton;
	private ImageView classListButton;
	private ImageView emailButton;
	private ViewGroup rootLayout;
	private Vibrator vibrator;
	private EditText describeEditText;
	private AlphaAnimation an1;
	private AlphaAnimation an2;
	private AlphaAnimation an4;
	private ScaleAnimation as2;
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Undo snapshots, oldest first. Each entry holds copies of the selected seats' data taken just
	 * before an align. resetUndoHistory creates it, so the field is null until a plan has been
	 * loaded.
	 */
	private List<List<Event>> undoHistory;
	private Spinner classSpinner;
	private Spinner planSpinner;
	private Spinner modeSpinner;
	private Spinner countSpinner;
	/**
	 * Canvas whose children are all SeatLayout views. Many loops below cast every child to
	 * SeatLayout, so nothing else may be added to it.
	 */
	private SeatingPlanLayout seatingPlan;
	private ViewGroup groupPaletteLayout;
	private ViewGroup palettePanel;
	private ViewGroup detailsLayoutV;
	private ViewGroup entryButton;
	private ViewGroup overviewButton;
	/**
	 * Plans of the current class, backing the plan spinner. selectedPlanIndex is a position in
	 * this list.
	 */
	private List<NamedItem> plans;
	/**
	 * Plan record edited by the edit dialog. It is reloaded from the database whenever the plan
	 * spinner selection changes.
	 */
	private Product currentPlan;
	/**
	 * Category remembered by openCategoryInput, so the requestCode 31 result knows which category
	 * the new entry belongs to.
	 */
	private AxisConfig pendingCategory;
	private ImageView newPlanButton;
	private ImageView deletePlanButton;
	private ImageView selectAllButton;
	private ImageView undoButton;
	private ImageView alignColumnButton;
	/**
	 * Class record for classId. The mark result reads its scale id to turn a chosen mark index
	 * into a value.
	 */
	private Track selectedClass;
	private Task savedState;
	private List<Transaction2> pupils;
	private DisplayMetrics metrics;
	private Animation anSlideUp;
	private Animation anSlideDown;
	/**
	 * True from scheduleMarksReload until its delayed runnable restarts loader 1. The lesson and
	 * plan listeners skip scheduling another reload while it is set.
	 */
	private boolean refreshing = false;
	/**
	 * Id of the plan shown. -1 means no plan, which ensurePlan answers with the new-plan dialog.
	 */
	private long selectedPlanId = -1L;
	private int selectedPlanIndex = -1;
	/**
	 * Current mode. 0 to 3 are the fixed modes, 4 and up are category modes, and seatModeIndex is
	 * seat editing. -1 until the mode spinner first reports a selection.
	 */
	private int viewMode = -1;
	private String selectedLessonName = null;
	private Transaction2 selectedPupil = null;
	private ValuePair selectedUnit = null;
	/**
	 * Seat last tapped in modes 0, 1 and 2, or long-pressed in a category mode. The details
	 * buttons, the palette, loader 4, email option 0 and the result handlers all act on it, so it
	 * must be set before any of them runs.
	 */
	private SeatLayout selectedSeat = null;
	private TextView randomNameView = null;
	private boolean zebra = false;
	/**
	 * Seats selected in edit mode, in the order they were tapped. Align uses the first entry as
	 * the reference, and swap uses only the first two.
	 */
	private List<SeatLayout> selectedSeats = new ArrayList<SeatLayout>();
	/** Whether rotating seats is offered, and the step in degrees that rotations snap to. */
	public boolean showGrid = true;
	public int gridSize = 15;
	private boolean dragging = false;
	/**
	 * Type-0 categories, each with its own mode: position 4 maps to index 0 of this list.
	 * paletteCategories holds the other types, which appear as palette buttons.
	 */
	private List<AxisConfig> seatCategories = new ArrayList<AxisConfig>();
	private List<AxisConfig> paletteCategories = new ArrayList<AxisConfig>();
	/**
	 * Passed to the pupil performance screen on each launch, then replaced by a new Helper.random
	 * value.
	 */
	private long lsi = 0L;
	/**
	 * Row-id filters that the loader SQL builders and the saved entries read. Listeners change
	 * them in place, so the next loader restart picks up the change.
	 */
	private RowIdHolder unitIdFilter = new RowIdHolder(-1L);
	private RowIdHolder subjectIdFilter = new RowIdHolder(-1L);
	private RowIdHolder unitGroupFilter = new RowIdHolder(-1L);
	private RowIdHolder lessonIdFilter = new RowIdHolder();
	private long classId = -1L;
	/**
	 * Kept across updateFormulaFlag calls. When it is false, indexGradesheetOptions is reloaded.
	 */
	private int pendingSelectFlag = -1;
	private boolean pendingFormulaFlag = false;
	private List<Transaction> indexGradesheetOptions = null;
	List<NamedItem> pendingCp = new ArrayList<NamedItem>();
	List<ValuePair> unitRefs = null;
	private List<Lesson> retainedMarks = new ArrayList<Lesson>();
	private List<Lesson> retainedNotes = new ArrayList<Lesson>();
	private boolean aic = false;
	/**
	 * Last loader built for each id. onCreateLoader replaces them on every restart.
	 */
	private RawQueryLoader notesCountLoader = null;
	private RawQueryLoader notesLoader = null;
	private RawQueryLoader marksLoader = null;
	private RawQueryLoader planPupilsLoader = null;
	private RawQueryLoader paletteLoader = null;
	private int tx = -1;
	private int ty = -1;
	private CategoryModel categoryModel = null;
	/**
	 * Id of the reminder saved for a category result. The requestCode 32 result reads it back to
	 * move the reminder's date.
	 */
	private long lastInsertedIdHolder = -1L;
	/**
	 * True while the details panel's fade-out is scheduled or running, so repeated taps in mode 0
	 * do not queue a second fade.
	 */
	private boolean pendingFlag = false;
	/**
	 * Its text shows the chosen day, but the loaders and saved records read the Date kept in its
	 * tag.
	 */
	private TextView dateTextView = null;
	long createdAt = System.currentTimeMillis();

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Every loader result goes through populateFromCursor, which dispatches on the loader id.
		populateFromCursor(loader, (Cursor) data);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// The whole screen is built only when SeatPlanUtils finds what checkForApp looks for.
		// Otherwise only the superclass setup runs and no layout is set.
		super.onCreate(bundle);

		SeatPlanUtils.checkForApp(this);
		if (SeatPlanUtils.foundApp) {
			layoutId = 2130903156;

			setContentView(2130903078);
			if (prefs.getLong("wcor", 0L) != 1L) {
				// remove duplicate notes once
				db.database
						.execSQL("DELETE FROM w WHERE EXISTS(SELECT * FROM w as w2 WHERE w.option1 = w2.option1 AND w.categoryValue = w2.categoryValue AND w._id > w2._id)");
				// Among rows that share option1 and categoryValue, the DELETE keeps only the one
				// with the smallest _id: ids 3, 7 and 9 leave only 3. The flag is written after
				// the statement, so if execSQL throws, the cleanup is tried again on the next
				// launch.
				SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putLong("wcor", 1L);
				prefEditor.commit();
			}

			UiUtils.applyTheme(this);

			rootLayout = (ViewGroup) findViewById(2131558726);
			anSlideUp = AnimationUtils.loadAnimation(this, 2130968584);
			anSlideDown = AnimationUtils.loadAnimation(this, 2130968585);

			setTitleResource(2131166879);
			getActionBar().hide();
			secondaryView = findViewById(2131558434);
			seatingPlan = (SeatingPlanLayout) findViewById(2131559381);
			randomNameView = (TextView) findViewById(2131558532);
			groupPaletteLayout = (ViewGroup) findViewById(2131558528);
			palettePanel = (ViewGroup) findViewById(2131558526);
			this.findViewById(2131558507).bringToFront();
			this.findViewById(2131558531).bringToFront();

			describeEditText = (EditText) this.findViewById(2131558715);
			describeEditText.setCursorVisible(false);
			dateTextView = (TextView) this.findViewById(2131558708);
			// The tag holds the Date value. DateUtils2 turns it into day start and end for the
			// loader SQL, and new entries are saved with it.
			dateTextView.setText(DateUtils2.formatDate(new Date()));
			dateTextView.setTag(new Date());

			// Runs after a new date is picked. It schedules the entry reload (loader 1) 100 ms
			// later and restarts loader 2 at once, so both sets of chips show the new day.
			final Runnable r2 = new Runnable() {

				@Override
				public void run() {
					scheduleMarksReload(100);
					getLoaderManager().restartLoader(2, null, CLOV.this);
				}
			};

			final DateSetHandler dateSetHandler = new DateSetHandler(dateTextView, r2, null);
			dateTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UiUtils.showDatePickerDialog(CLOV.this, dateSetHandler, v, dateTextView);
				}
			});

			this.getApplicationContext();
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			metrics = getResources().getDisplayMetrics();
			((RelativeLayout) findViewById(2131558508)).setMinimumWidth(metrics.widthPixels);

			// Canvas size in px. isValidX, isValidY, clampX and clampY keep seat positions within
			// it.
			canvasWidth = 2850;
			canvasHeight = 1850;

			// an2 pulses a seat's alpha with no end until clearAnimation, and marks selected seats
			// in edit mode. as2 shrinks and regrows a seat 100 times at 150 ms per pass for the
			// random pick. an4 fades the picked name out over 4 s.
			an1 = new AlphaAnimation(1.0f, 0.5f);
			an1.setDuration(50);
			an1.setInterpolator(new LinearInterpolator());
			an1.setRepeatCount(7);
			an1.setRepeatMode(Animation.REVERSE);

			an2 = new AlphaAnimation(1.0f, 0.5f);
			an2.setDuration(30);
			an2.setInterpolator(new LinearInterpolator());
			an2.setRepeatCount(Animation.INFINITE);
			an2.setRepeatMode(Animation.REVERSE);

			as2 = new ScaleAnimation(1.0f, 0.8f, 1.0f, .8f,
					Animation.RELATIVE_TO_SELF, .5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			as2.setDuration(150);
			as2.setInterpolator(new LinearInterpolator());
			as2.setRepeatCount(100);
			as2.setRepeatMode(Animation.REVERSE);

			an4 = new AlphaAnimation(1.0f, 0.0f);
			an4.setDuration(4000);
			an4.setInterpolator(new AccelerateInterpolator(1.0f));
			an4.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// fillAfter keeps the name view transparent after an4 ends. The runnable then
					// removes it from the layout 50 ms later.
					final Runnable r = new Runnable() {

						@Override
						public void run() {
							randomNameView.setVisibility(View.GONE);
						}
					};

					randomNameView.postDelayed(r, 50);
				}
			});
			an4.setFillAfter(true);

			aic = UiUtils.getBoolean(bundle, extras, "icId", false);
			planSpinner = (Spinner) this.findViewById(2131558707);
			lessonSpinner = (Spinner) this.findViewById(2131558710);

			// The lesson filter starts from the "subject_id" value in the saved state or the
			// extras, or -1.
			lessonIdFilter.setRowId(UiUtils.getLong(bundle, extras, "subject_id", -1L));
			unitSpinner = (Spinner) this.findViewById(2131558711);

			classId = UiUtils.getLong(bundle, extras, "class", -1L);
			classItems = DbRecordLoader.loadAllWithDefault(this, db);
			classSpinner = (Spinner) this.findViewById(2131558519);

			StringListAdapter adapter3 = new StringListAdapter(CLOV.this, classItems);
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			classSpinner.setAdapter(adapter3);

			// Finds the spinner position of the class passed in. If none matches, the index ends
			// at the list size and selectedClass stays null.
			int seatIndexId = 0;
			for (Track rec : classItems) {
				if (rec.getId() == classId) {
					selectedClass = rec;
					break;
				}
				seatIndexId++;
			}

			// On a class change: clear the random-pick cache, reload the pupils and lessons, pick
			// the class's plan, rebuild the plan spinner, ask for a plan if there is none,
			// schedule the counters, then go back to mode 0. selectCurrentPlan must run before
			// populatePlanSpinner and ensurePlan, because both read selectedPlanId and plans.
			final AdapterView.OnItemSelectedListener classSpinnerListener = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int position, long arg3) {
					classId = classItems.get(position).getId();
					selectedClass = classItems.get(position);
					allPupils = null;
					pupils = DbRecordLoader.listTasksSorted(db, Long.valueOf(classId),
							null, false, false);
					populateLessonSpinner(-1);
					selectCurrentPlan();
					populatePlanSpinner();
					ensurePlan();
					scheduleNotesCountReload();

					modeSpinner.setSelection(0);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			};

			// The listener is attached before setSelection, so the starting class goes through the
			// same loading path. modeSpinner is looked up first because the listener selects in
			// it.
			classSpinner.setOnItemSelectedListener(classSpinnerListener);
			modeSpinner = (Spinner) this.findViewById(2131558709);
			classSpinner.setSelection(seatIndexId);

			populateModeSpinner();

			countSpinner = (Spinner) this.findViewById(2131558713);
			// Choices 1 to 10 for the count spinner.
			final List<String> contentsCount = new ArrayList<String>();
			for (int i = 1; i <= 10; ++i) {
				contentsCount.add("" + i);
			}
			StringListAdapter adapter4 = new StringListAdapter(CLOV.this, contentsCount);
			adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countSpinner.setAdapter(adapter4);

			if (CLOV.this.getResources().getBoolean(2131296257)) {

			}
			// Pupils of the starting class, used by the email option for all pupils and by
			// createSeats when a new plan is made.
			pupils = DbRecordLoader.listTasksSorted(db, Long.valueOf(classId),
					null, false, false);

			newPlanButton = (ImageView) findViewById(2131558725);
			deletePlanButton = (ImageView) findViewById(2131558524);
			selectAllButton = (ImageView) findViewById(2131558720);
			undoButton = (ImageView) findViewById(2131558719);
			alignColumnButton = (ImageView) findViewById(2131558721);
			alignRowButton = (ImageView) findViewById(2131558722);
			swapButton = (ImageView) findViewById(2131558723);
			editPlanButton = (ImageView) findViewById(2131558724);
			randomPupilButton = (ImageView) findViewById(2131558716);
			exportButton = (ImageView) findViewById(2131558523);
			classListButton = (ImageView) findViewById(2131558717);
			emailButton = (ImageView) findViewById(2131558718);

			final View.OnClickListener seatPlanClick = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Deleting needs a plan. After confirmation the plan's data is removed and -1
					// is stored as the class's plan. Another plan is then picked, or the new-plan
					// dialog opens if none is left.
					if (selectedPlanId != -1L) {
						final DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SeatingPlanTable.deleteSeat(db.database, selectedPlanId);
								selectedPlanId = -1L;

								db.saveClassLsp(classId, selectedPlanId);
								selectCurrentPlan();
								populatePlanSpinner();
								ensurePlan();
							}
						};

						UiUtils.showConfirmDialog(CLOV.this,
								getText(2131166851).toString(),
								getText(2131166851) + " \""
										+ plans.get(selectedPlanIndex).toString() + "\"?",
								-1, dl);
					}
				}
			};

			deletePlanButton.setOnClickListener(seatPlanClick);

			final View.OnClickListener newPlanClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new plan can only be made in seat-editing mode; the class list opens only
					// in mode 3.
					if (viewMode == seatModeIndex) {
						showNewPlanDialog();
					}
				}
			};

			newPlanButton.setOnClickListener(newPlanClick);

			final View.OnClickListener listQuick = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (viewMode == 3) {
						openClassList();
					}
				}
			};

			classListButton.setOnClickListener(listQuick);

			// toggles the selection of all seats
			selectAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewMode == seatModeIndex) {
						// Each seat flips on its own, so the action inverts the selection. With A
						// and B selected out of A, B and C, only C ends up selected.
						for (int i = 0; i < seatingPlan.getChildCount(); i++) {
							View childAt = seatingPlan.getChildAt(i);
							if (selectedSeats.contains(childAt)) {
								childAt.clearAnimation();
								selectedSeats.remove(childAt);
							} else {
								childAt.startAnimation(an2);
								selectedSeats.add((SeatLayout) childAt);
							}
						}
					}
				}
			});

			undoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The undo button's alpha is its enabled state: setUndoEnabled sets it to 1.0
					// or 0.5, and 0.6 separates the two.
					if (viewMode == seatModeIndex && undoButton.getAlpha() > 0.6F) {
						UiUtils.showIconConfirmDialog(CLOV.this, 2131165448, 2131166883, 2130837539,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Restores the newest snapshot. Each seat whose id appears
										// in it gets back its rotation and dp position, which is
										// also saved, and its margins are reset to match.
										if (getUndoHistory().size() > 0) {
											List<Event> lastState = getUndoHistory().get(getUndoHistory().size() - 1);
											for (int i = 0; i < seatingPlan.getChildCount(); i++) {
												SeatLayout childAt = (SeatLayout) seatingPlan.getChildAt(i);
												Event seatData = childAt.getSeatData();
												for (Event previous : lastState) {
													if (previous.getId() == seatData.getId()) {
														seatData.setRetries(previous.getRetries());
														childAt.setRotation(previous.getRetries());
														seatData.setColorIndex(previous.getColorIndex());
														seatData.setPriority(previous.getPriority());
														saveSeatData(seatData);
														((RelativeLayout.LayoutParams) childAt.getLayoutParams())
																.setMargins(UiUtils.dpToPx(previous.getColorIndex(), metrics),
																		UiUtils.dpToPx(previous.getPriority(), metrics), 0, 0);
														// Hiding and reshowing the seat makes the parent lay
														// it out again with the new margins.
														childAt.setVisibility(View.GONE);
														childAt.setVisibility(View.VISIBLE);
														childAt.invalidate();
													}
												}
											}
											// The restored snapshot is dropped. Once the history
											// is empty, the undo button is dimmed.
											if (getUndoHistory().size() > 0) {
												getUndoHistory().remove(getUndoHistory().size() - 1);
											}
											if (getUndoHistory().size() == 0) {
												setUndoEnabled(false);
											}
										}
									}
								});
					}
				}
			});

			// aligns the selected seats to the top of the first one
			final View.OnClickListener alignRows = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The snapshot is pushed before any seat moves, so undo brings back the
					// positions held before the align. The first selected seat stays put. Each
					// other seat keeps its x and takes the first seat's top: with the first at y
					// 100 dp, a seat at (200, 150) dp moves to (200, 100).
					if (selectedSeats.size() > 0) {
						pushUndoState();
						int lastTop = 0;
						boolean firstFlag = true;

						for (View vv : selectedSeats) {
							Event l = ((SeatLayout) vv).getSeatData();
							vv.clearAnimation();
							if (!firstFlag) {
								RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) vv
										.getLayoutParams();
								int pxX = UiUtils.dpToPx(l.getColorIndex(), metrics);
								nlp.setMargins(pxX, lastTop, 0, 0);
								vv.setVisibility(View.GONE);
								vv.setVisibility(View.VISIBLE);
								vv.invalidate();
								// Positions are stored in dp and applied in px, so each move
								// converts px back to dp before saving.
								l.setColorIndex(UiUtils.pxToDp(pxX, metrics));
								l.setPriority(UiUtils.pxToDp(lastTop, metrics));
								saveSeatData(((SeatLayout) vv).getSeatData());
							} else {
								lastTop = UiUtils.dpToPx(l.getPriority(), metrics);
								firstFlag = false;
							}
						}

						// Aligning ends the selection; each seat's pulse was already cleared
						// inside the loop.
						selectedSeats.clear();

						setSelectionActionsEnabled(false);
					}
				}
			};

			alignRowButton.setOnClickListener(alignRows);

			// aligns the selected seats to the left edge of the first one
			alignColumnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same as the row align, but each other seat keeps its y and takes the first
					// seat's left edge: with the first at x 60 dp, a seat at (300, 80) dp moves to
					// (60, 80).
					if (selectedSeats.size() > 0) {
						pushUndoState();
						int lastLeft = 0;
						boolean firstFlag = true;

						for (View vv : selectedSeats) {
							Event l = ((SeatLayout) vv).getSeatData();
							vv.clearAnimation();
							if (!firstFlag) {
								RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) vv
										.getLayoutParams();
								int pxY = UiUtils.dpToPx(l.getPriority(), metrics);
								nlp.setMargins(lastLeft, pxY, 0, 0);
								vv.setVisibility(View.GONE);
								vv.setVisibility(View.VISIBLE);
								vv.invalidate();
								l.setColorIndex(UiUtils.pxToDp(lastLeft, metrics));
								l.setPriority(UiUtils.pxToDp(pxY, metrics));
								saveSeatData(((SeatLayout) vv).getSeatData());
							} else {
								lastLeft = UiUtils.dpToPx(l.getColorIndex(), metrics);
								firstFlag = false;
							}
						}

						selectedSeats.clear();

						setSelectionActionsEnabled(false);
					}
				}
			});

			// swaps the positions of the first two selected seats
			swapButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the first two selected seats trade position and rotation; any others
					// are just deselected. The data is saved before the animation, so the stored
					// plan is right even if the animation never finishes.
					if (selectedSeats.size() >= 2) {
						final View vv = selectedSeats.get(0);
						final View vv2 = selectedSeats.get(1);
						clearSelectionAnimations();
						Event l = ((SeatLayout) vv).getSeatData();
						Event l2 = ((SeatLayout) vv2).getSeatData();

						final int pxX = UiUtils.dpToPx(l.getColorIndex(), metrics);
						final int pxY = UiUtils.dpToPx(l.getPriority(), metrics);
						final float fAngle = l.getRetries();

						final int pxX2 = UiUtils.dpToPx(l2.getColorIndex(), metrics);
						final int pxY2 = UiUtils.dpToPx(l2.getPriority(), metrics);
						final float fAngle2 = l2.getRetries();

						l.setColorIndex(UiUtils.pxToDp(pxX2, metrics));
						l.setPriority(UiUtils.pxToDp(pxY2, metrics));
						l.setRetries((int) fAngle2);

						l2.setColorIndex(UiUtils.pxToDp(pxX, metrics));
						l2.setPriority(UiUtils.pxToDp(pxY, metrics));
						l2.setRetries((int) fAngle);

						saveSeatData(l);
						saveSeatData(l2);

						// Each view slides by the px difference between the two positions. With A
						// at (60, 60) dp and B at (210, 60) dp, A moves 150 dp right and B 150 dp
						// left.
						vv.animate().setDuration(500)
								.translationX(pxX2 - pxX)
								.translationY(pxY2 - pxY)
								.rotation(fAngle2)
								.setListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {
										final RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) vv
												.getLayoutParams();
										// On animation end the translation is cleared and the
										// margins are set to the target in the same step, so the
										// view stays where it landed.
										vv.setTranslationX(0);
										vv.setTranslationY(0);
										nlp.setMargins(pxX2, pxY2, 0, 0);
										vv.requestLayout();
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}
								});

						vv2.animate().setDuration(500)
								.translationX(pxX - pxX2)
								.translationY(pxY - pxY2)
								.rotation(fAngle)
								.setListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {
										RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) vv2
												.getLayoutParams();
										vv2.setTranslationX(0);
										vv2.setTranslationY(0);
										nlp.setMargins(pxX, pxY, 0, 0);
										vv2.requestLayout();
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}
								});

						selectedSeats.clear();
						setSelectionActionsEnabled(false);
					}
				}
			});

			editPlanButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Reuses the new-plan layout, filled from currentPlan. On OK the edited plan,
					// id included, goes to insertSeatAssignment and the plan list is reloaded.
					final RelativeLayout layout = UiUtils.inflate(CLOV.this, 2130903112);

					final EditText et = (EditText) layout.findViewById(2131558802);
					final EditText et2 = (EditText) layout.findViewById(2131558806);
					if (currentPlan != null) {
						et.setText(currentPlan.getText());
						et2.setText(currentPlan.getName());
					}
					final DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentPlan == null) {
								return;
							}
							final EditText ett = (EditText) layout.findViewById(2131558802);
							final EditText et2t = (EditText) layout.findViewById(2131558806);
							currentPlan.setText(ett.getText().toString());
							currentPlan.setName(et2t.getText().toString());
							// The edited plan is only saved when its name is not empty. This
							// dialog does nothing when currentPlan is not set.
							if (currentPlan.getText().length() > 0) {
								SeatingPlanTable.insertSeatAssignment(db, currentPlan);
								plans = RecordReader.listEntries(db, Long.valueOf(classId), 50);
								populatePlanSpinner();
							}
						}
					};
					UiUtils.showViewDialog(CLOV.this, 2131166850, 2131166253, 2131166269, layout, dl);
				}
			});

			randomPupilButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The random pick is offered in modes 0, 1 and 2 and in the category modes. It
					// picks one pupil from the class's cached list.
					if (viewMode == 0 || viewMode == 1
							|| viewMode == 2 || viewMode >= 4) {
						if (allPupils == null || allPupils.size() == 0) {
							allPupils = DbRecordLoader.listCachedTasks(db,
									Long.valueOf(classId), true, null, null);
						}
						highlightRandomPupil(CLOV.this, seatingPlan, db, 1, allPupils);
					}
				}
			});

			exportButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showExportDialog();
				}
			});

			final View.OnClickListener emailClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recipients: choice 0 is the selected seat's pupil, choice 1 is every seat
					// whose marking flag is 1, and choice 2 is the class's whole pupil list. An
					// empty result shows a message instead of the contact-type dialog.
					UiUtils.showListDialog(CLOV.this,
							new String[] { getText(2131166855).toString(),
									getText(2131166853).toString(),
									getText(2131166854).toString() },
							2131166856, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									final List<Transaction2> recipients = new ArrayList<Transaction2>();
									if (which == 0) {
										if (selectedSeat == null) {
											UiUtils.showMessage(CLOV.this, 2131166864, 2131166865, null);
											return;
										}
										recipients.add(DbRecordLoader.findTaskById(db,
												selectedSeat.getSeatData().getStartTime()));
									}
									if (which == 1) {
										for (int i = 0; i < seatingPlan.getChildCount(); i++) {
											SeatLayout childAt = (SeatLayout) seatingPlan.getChildAt(i);
											if (childAt.getSeatData().getReminder() == 1) {
												recipients.add(DbRecordLoader.findTaskById(db,
														childAt.getSeatData().getStartTime()));
											}
										}
									}
									if (which == 2) {
										recipients.addAll(pupils);
									}
									if (recipients.size() == 0) {
										UiUtils.showMessage(CLOV.this, 2131166864, 2131166865, null);
									} else {
										EmailIntents.showChoiceDialog(CLOV.this,
												new String[] { getText(2131166677).toString(),
														getText(2131166678).toString(),
														getText(2131166679).toString() },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface contactDialog, int contactType) {
														// Addresses come from the chosen contact of each
														// recipient. No mail is started if none of them has
														// one.
														ArrayList<String> addresses = new ArrayList<String>();
														collectEmailAddresses(recipients, contactType, addresses, 2);
														if (addresses.size() > 0) {
															String[] ss = addresses.toArray(new String[addresses.size()]);
															EmailIntents.sendEmailWithRecipients(CLOV.this, 2131166881,
																	new String[] { "" }, new String[] { "" }, ss, "", "");
														}
														contactDialog.dismiss();
													}
												});
									}
								}
							});
				}
			};
			emailButton.setOnClickListener(emailClick);

			detailsLayoutV = (ViewGroup) this.findViewById(2131558730);
			entryButton = (ViewGroup) detailsLayoutV.findViewById(2131558731);
			overviewButton = (ViewGroup) detailsLayoutV.findViewById(2131558733);

			final View.OnClickListener detailsClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// requestCode 6 makes onActivityResult reload the entries and notes when the
					// overview closes. Both details buttons need selectedSeat, which a mode-0 tap
					// sets before showing the panel.
					requestCode = 6;

					Intent intent = new Intent(CLOV.this, PO.class);
					intent.putExtra("CF", "SP");
					intent.putExtra("pupil_id", selectedSeat.getSeatData().getStartTime());
					intent.putExtra("class", classId);
					startActivityForResult(intent, 6);
				}
			};
			overviewButton.setOnClickListener(detailsClickListener);

			final View.OnClickListener entryClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// onActivityResult has no branch for requestCode 3, so returning from this
					// screen only resets the field.
					requestCode = 3;

					ActivityLauncher.startPupilPerformance(CLOV.this,
							selectedSeat.getSeatData().getStartTime(),
							classId, lsi);
					lsi = new Long(Helper.random(30, 2, 4, 8));
				}
			};
			entryButton.setOnClickListener(entryClickListener);

			return;
		}
	}

	private void collectEmailAddresses(List<Transaction2> selectedContacts,
			int contactType, ArrayList<String> addresses, int contactEntryType) {
		for (Transaction2 pn : selectedContacts) {
			Cursor parentsCursor;

			// Contact type 0 uses the first contact and 1 uses the second. Any other value uses
			// the third. Contacts with an empty email (getPhone, as ContactDialogs mails to it) are skipped.
			if (contactType == 0) {
				parentsCursor = db.queryPersonById(pn.getFirstContactId());
			} else if (contactType == 1) {
				parentsCursor = db.queryPersonById(pn.getSecondContactId());
			} else {
				parentsCursor = db.queryPersonById(pn.getThirdContactId());
			}

			// Each contact cursor is closed once it has been read. Addresses are added in
			// recipient order, and duplicates are kept.
			Contact ce = DbRecordLoader.readContact(parentsCursor);

			parentsCursor.close();

			if (!ce.getPhone().equals("")) {
				addresses.add(ce.getPhone());
			}
		}
	}

	/**
	 * Loader 0 restarts 2000 ms later on the UI thread. Each call posts its own runnable, so
	 * several quick calls each restart the loader.
	 */
	private void scheduleNotesCountReload() {
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				getLoaderManager().restartLoader(0, null, CLOV.this);
			}
		};

		seatingPlan.postDelayed(r, 2000);
	}

	private void scheduleMarksReload(int delay) {
		// refreshing stays true until the runnable runs, which keeps listeners from stacking more
		// reloads in the meantime. The lesson listener uses a 1500 ms delay, for example.
		refreshing = true;
		final Runnable r = new Runnable() {

			@Override
			public void run() {
				getLoaderManager().restartLoader(1, null, CLOV.this);
				refreshing = false;
			}
		};

		seatingPlan.postDelayed(r, delay);
	}

	private void reloadPaletteCounts() {
		// Clear counter
		for (int i = 0; i < groupPaletteLayout.getChildCount(); i++) {
			ViewGroup vcater = (ViewGroup) groupPaletteLayout.getChildAt(i);
			TextView tv = (TextView) vcater.findViewById(2131559369);
			tv.setText("0");
		}

		getLoaderManager().restartLoader(4, null, this);
	}

	/**
	 * Loader 3 lists the pupils of this class without a seat in the plan. It is started 500 ms
	 * after entering edit mode.
	 */
	private void schedulePlanPupilsCheck() {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				getLoaderManager().restartLoader(3, null, CLOV.this);
			}
		};

		seatingPlan.postDelayed(r, 500);
	}

	private void updateFormulaFlag() {
		// When the unit, group and lesson filters do not meet EvaluationHelper's check, the
		// class's non-empty marks are reloaded for mark input.
		pendingFormulaFlag = EvaluationHelper.isMarkerSatisfied(pendingFormulaFlag, subjectIdFilter,
				unitGroupFilter, lessonIdFilter);

		if (!pendingFormulaFlag) {
			indexGradesheetOptions = MarkSchemes.getNonEmptyMarks(Main.prefs, db, -1L, classId);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		RawQueryLoader loader;

		if (id == 0) {
			notesCountLoader = new RawQueryLoader(this, db.getHelper(),
					Database.buildPupilClassCountSql(classId, null, null, -2L), null);
			loader = notesCountLoader;
		} else if (id == 2) {
			notesLoader = new RawQueryLoader(this, db.getHelper(),
					Database.buildMarkSql(classId, lessonIdFilter.getRowId(), subjectIdFilter.getRowId(),
							true, -1L, DateUtils2.startOfDayOrNow((Date) dateTextView.getTag()),
							DateUtils2.endOfDayOrNow((Date) dateTextView.getTag())), null);
			loader = notesLoader;
		} else if (id == 1) {
			marksLoader = new RawQueryLoader(this, db.getHelper(),
					Database.buildEntrySql(classId, lessonIdFilter.getRowId(), -1L,
							DateUtils2.startOfDayOrNow((Date) dateTextView.getTag()),
							DateUtils2.endOfDayOrNow((Date) dateTextView.getTag())), null);
			loader = marksLoader;
		} else if (id == 4) {
			paletteLoader = new RawQueryLoader(this, db.getHelper(),
					Database.buildCategoryEntrySql(classId, lessonIdFilter.getRowId(),
							selectedSeat.getSeatData().getStartTime(),
							DateUtils2.startOfDayOrNow((Date) dateTextView.getTag()),
							DateUtils2.endOfDayOrNow((Date) dateTextView.getTag())), null);
			loader = paletteLoader;
		} else if (id == 3) {
			planPupilsLoader = new RawQueryLoader(this, db.getHelper(),
					SeatingPlanTable.buildPupilSeatQuery(classId, selectedPlanId), null);
			loader = planPupilsLoader;
		} else {
			loader = null;
		}

		return loader;
	}

	public void populateFromCursor(Loader<Cursor> loader, Cursor cursor) {
		// note and entry counters per seat
		if (loader.getId() == 0 && cursor != null) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);

				for (int d = 0; d < seatingPlan.getChildCount(); d++) {
					SeatLayout seatLayout = (SeatLayout) seatingPlan.getChildAt(d);

					if (seatLayout.getSeatData().getStartTime() == cursor.getLong(0)) {
						bindCounter(seatLayout, cursor, 1, 2131558736);
						bindCounter(seatLayout, cursor, 2, 2131558738);
						bindCounter(seatLayout, cursor, 3, 2131559387);
						break;
					}
				}
			}

			cursor.close();
		}

		// notes of the selected day
		if (loader.getId() == 2 && cursor != null) {
			int count = cursor.getCount();

			// Loader 2: all note chips are cleared and every marking flag is reset before chips
			// are added for the pupil in column 12. addNoteChip sets the flag to 1, so afterwards
			// it marks exactly the seats that have notes that day.
			for (int d = 0; d < seatingPlan.getChildCount(); d++) {
				clearNoteChips((SeatLayout) seatingPlan.getChildAt(d));
				((SeatLayout) seatingPlan.getChildAt(d)).getSeatData().setReminder(-1);
			}
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				for (int d = 0; d < seatingPlan.getChildCount(); d++) {
					SeatLayout asl = (SeatLayout) seatingPlan.getChildAt(d);
					if (asl.getSeatData().getStartTime() == cursor.getLong(12)) {
						addNoteChip(asl, DbRecordLoader.readEvent(cursor), false);
						break;
					}
				}
			}

			cursor.close();
		}

		// seat entries of the selected day
		if (loader.getId() == 1 && cursor != null) {
			// Loader 1: the seats' entry chips are rebuilt from scratch, but only for type-0
			// categories, matched through the "pupil_id" column. updateSeatMarkings then recolors
			// the seat strokes for the current category mode.
			int count = cursor.getCount();

			for (int d = 0; d < seatingPlan.getChildCount(); d++) {
				clearMarkChips((SeatLayout) seatingPlan.getChildAt(d));
			}
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);

				Reminder3 m3 = DbRecordLoader.readEntry(cursor);
				m3.setCategoryId(cursor.getLong(2));
				m3.setId(cursor.getLong(0));

				AxisConfig c = DbRecordLoader.readOption(cursor);
				long contactId = cursor.getLong(cursor.getColumnIndexOrThrow("pupil_id"));

				if (c.getType() == 0) {
					for (int d = 0; d < seatingPlan.getChildCount(); d++) {
						SeatLayout sl2 = (SeatLayout) seatingPlan.getChildAt(d);
						if (sl2.getSeatData().getStartTime() == contactId) {
							addMarkChip(sl2, m3, c, false);
							break;
						}
					}
				}
			}

			cursor.close();

			updateSeatMarkings();
		}

		// palette category counters
		if (loader.getId() == 4 && cursor != null) {
			// Loader 4: each type-1 row adds one to the counter of the palette button whose tagged
			// category has the same id. Two rows for one category turn its "0" into "2".
			int count = cursor.getCount();

			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);

				Reminder3 m3 = DbRecordLoader.readEntry(cursor);
				m3.setCategoryId(cursor.getLong(2));
				m3.setId(cursor.getLong(0));

				AxisConfig c = DbRecordLoader.readOption(cursor);
				cursor.getLong(cursor.getColumnIndexOrThrow("pupil_id"));

				if (c.getType() == 1) {
					for (int d = 0; d < groupPaletteLayout.getChildCount(); d++) {
						ViewGroup vcater = (ViewGroup) groupPaletteLayout.getChildAt(d);
						if (((AxisConfig) vcater.getTag()).getId() == c.getId()) {
							TextView tv = (TextView) vcater.findViewById(2131559369);
							tv.setText("" + (Integer.parseInt(tv.getText().toString()) + 1));
							break;
						}
					}
				}
			}

			cursor.close();
		}

		// pupils without a seat in the current plan
		if (loader.getId() == 3 && cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();

			final List<Transaction2> foundPupils = new ArrayList<Transaction2>();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				sb.append(CryptoUtil.decrypt(cursor.getString(1))
						+ " "
						+ CryptoUtil.decrypt(cursor.getString(2))
						+ ((i < count - 1) ? "," : ""));
				foundPupils.add(DbRecordLoader.findTaskById(db, cursor.getLong(0)));
			}

			final DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					createSeats(foundPupils);
				}
			};
			UiUtils.showTextConfirmDialog(this, 2131166846, 2131166844, 2131166845,
					sb.toString(), dl, null);

			cursor.close();
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	/**
	 * A count above zero is shown. At zero, column 3's counter is made INVISIBLE, so it keeps its
	 * space, while the others are removed with GONE.
	 */
	private void bindCounter(SeatLayout sl, Cursor cursor, int colId, int tvId) {
		TextView counterTextView = (TextView) sl.findViewById(tvId);
		if (cursor.getInt(colId) > 0) {
			counterTextView.setVisibility(View.VISIBLE);
			counterTextView.setText("" + cursor.getInt(colId));
		} else if (colId != 3) {
			counterTextView.setVisibility(View.GONE);
		} else {
			counterTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void ensurePlan() {
		if (selectedPlanId == -1L) {
			showNewPlanDialog();
		}
	}

	private void openClassList() {
		requestCode = 22;

		Intent intent = new Intent(this, CLE.class);
		intent.putExtra("CLE_AT", 1);
		intent.putExtra("CF", "SP");
		intent.putExtra("class", classId);
		startActivityForResult(intent, 22);
	}

	/**
	 * An empty text field stops the save and shows an input error. Otherwise the plan is saved
	 * with the class id in setCreatedAt and becomes the class's plan. The canvas is then cleared
	 * and a seat is created for each pupil of the class.
	 */
	private void showNewPlanDialog() {
		final RelativeLayout layout = UiUtils.inflate(this, 2130903112);
		UiUtils.showViewDialog(this, 2131166850, 2131166253, 2131166269, layout,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final EditText et = (EditText) layout.findViewById(2131558802);
						final EditText et2 = (EditText) layout.findViewById(2131558806);
						boolean newPlan = true;
						selectedPlanId = -1L;
						if (selectedPlanId == -1L) {
							currentPlan = new Product();
							currentPlan.setCreatedAt(classId);
						} else {
							newPlan = false;
							currentPlan.setId(-1L);
						}
						currentPlan.setText(et.getText().toString());
						currentPlan.setName(et2.getText().toString());
						if (currentPlan.getText().length() > 0) {
							currentPlan.setId(SeatingPlanTable.insertSeatAssignment(db, currentPlan));
							selectedPlanId = currentPlan.getId();

							db.saveClassLsp(classId, selectedPlanId);
							plans = RecordReader.listEntries(db, Long.valueOf(classId), 50);
							populatePlanSpinner();
							if (newPlan) {
								seatingPlan.removeAllViews();
								createSeats(pupils);
							}
							scheduleNotesCountReload();
						} else {
							showInputError();
						}
					}
				});
	}

	private void selectCurrentPlan() {
		// Takes the id RecordReader.findFirstId gives for the class. It falls back to the first
		// listed plan when that id is -1 or no longer resolves, but only if the class has plans.
		selectedPlanId = RecordReader.findFirstId(db, classId);
		plans = RecordReader.listEntries(db, Long.valueOf(classId), 50);

		if ((selectedPlanId == -1L
				|| RecordReader.findSessionById(db, selectedPlanId) == null)
				&& plans.size() > 0) {
			selectedPlanId = plans.get(0).getId();
		}
	}

	private void populateLessonSpinner(int index) {
		// The index argument is passed on to DbRecordLoader. If no lessons come back while unit
		// data exists, only the units are cleared and the spinner keeps its old content.
		lessons = DbRecordLoader.loadAllWithHeader(db, Long.valueOf(classId), index, this);
		if (unitRefs != null && lessons.size() == 0) {
			unitRefs.clear();
		} else {
			int gameIndex = -1;

			if (lessons.size() > 0) {
				// The filter defaults to the first lesson. A lesson chosen earlier is then found
				// again by name: "Math" at position 2 selects position 2 and uses its id.
				lessonIdFilter.setRowId(lessons.get(0).getId());

				if (selectedLessonName != null) {
					int lessonId = 0;
					for (Price p : lessons) {
						if (p.getName().equals(selectedLessonName)) {
							gameIndex = lessonId;
							lessonIdFilter.setRowId(p.getId());
							break;
						}
						lessonId++;
					}
				}
			}

			StringListAdapter adapter4 = new StringListAdapter(CLOV.this, lessons);
			adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lessonSpinner.setAdapter(adapter4);

			if (gameIndex != -1) {
				lessonSpinner.setSelection(gameIndex);
			}

			final AdapterView.OnItemSelectedListener lessonListener = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int position, long arg3) {
					// Modes 0 and 2 and the category modes reload the day's entries unless a
					// reload is already pending. Mode 1 rebuilds the unit spinner for the new
					// lesson, and category modes close the palette.
					lessonIdFilter.setRowId(lessons.get(position).getId());
					selectedLessonName = lessons.get(position).getName();

					if ((viewMode == 2 || viewMode == 0 || isCategoryMode()) && !refreshing) {
						scheduleMarksReload(1500);
					}

					if (viewMode == 1) {
						populateUnitSpinner();
					}

					if (isCategoryMode()) {
						setPaletteOpen(false, selectedSeat);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			};
			lessonSpinner.setOnItemSelectedListener(lessonListener);
		}
	}

	private void populateUnitSpinner() {
		int selectionId = 0;
		// With exactly one unit, the filters are taken from it. Otherwise the previously chosen
		// unit and group are selected again; group -1 only matches units with no group. With no
		// match, position 0 is used.
		unitRefs = DbRecordLoader.loadSubjectsInto(db, lessonIdFilter.getRowId(), null);
		if (unitRefs.size() == 1 && unitRefs.get(0) != null) {
			unitIdFilter = new RowIdHolder(unitRefs.get(0).getUnitId());
			unitGroupFilter = new RowIdHolder(unitRefs.get(0).getUnitGroupId());
		} else if (unitIdFilter.getRowId() != -1L) {
			int subjectIndex = 0;
			for (ValuePair c : unitRefs) {
				if (c.getUnitId() == unitIdFilter.getRowId()
						&& (c.getUnitGroupId() == unitGroupFilter.getRowId()
								|| (unitGroupFilter.getRowId() == -1L && c.getUnitGroupId() == -1L))) {
					selectionId = subjectIndex;
					break;
				}
				subjectIndex++;
			}
		}
		StringListAdapter adapter4 = new StringListAdapter(CLOV.this, unitRefs);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unitSpinner.setAdapter(adapter4);
		unitSpinner.setSelection(selectionId);

		final AdapterView.OnItemSelectedListener subjectListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				// Looks up the chosen unit's option record, and its group's only when the group id
				// is positive. The subject filter comes from the unit, and the notes (loader 2)
				// are reloaded.
				if (unitRefs.size() > 0) {
					selectedUnit = unitRefs.get(position);

					unitIdFilter.setRowId(selectedUnit.getUnitId());
					unitGroupFilter.setRowId(selectedUnit.getUnitGroupId());

					selectedUnit.setUnit(DbRecordLoader.findOption(db, unitIdFilter.getRowId()));

					if (unitGroupFilter.getRowId() > 0L) {
						selectedUnit.setUnitGroup(DbRecordLoader.findOption(db, unitGroupFilter.getRowId()));
					}
					subjectIdFilter.setRowId(selectedUnit.getUnit().getSubjectId());
					updateFormulaFlag();

					getLoaderManager().restartLoader(2, null, CLOV.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};
		unitSpinner.setOnItemSelectedListener(subjectListener);
	}

	private void populateModeSpinner() {
		final List<TextItem> modeList = new ArrayList<TextItem>();

		modeList.add(new TextItem(getText(2131166859).toString(), 2130837677));
		modeList.add(new TextItem(getText(2131166858).toString(), 2130837655));
		modeList.add(new TextItem(getText(2131166871).toString(), 2130837671));
		modeList.add(new TextItem(getText(2131165459).toString(), 2130837631));

		// Type-0 categories become modes after the four fixed ones. Every other type becomes a
		// palette button tagged with its category.
		List<AxisConfig> cn = DbRecordLoader.listOptionsByLeft(db, 2L);

		seatCategories.clear();

		for (AxisConfig c : cn) {
			int iconId = LessonUtils.iconForType(c.getIcon());
			if (c.getType() == 0) {
				modeList.add(new TextItem(c.getName(), iconId));
				seatCategories.add(c);
				continue;
			}

			paletteCategories.add(c);
			ViewGroup categoryView = UiUtils.inflate(CLOV.this, 2130903217);
			TextView categoryTextViewTV = (TextView) categoryView.findViewById(2131559368);

			if (c.getIcon() > 0) {
				categoryTextViewTV.setBackgroundResource(iconId);
			} else {
				categoryTextViewTV.setBackgroundColor(c.getColor());
				categoryTextViewTV.setText(ListHelper.getDisplayName(c));
			}
			categoryView.setTag(c);
			setPaletteListeners(categoryView);

			groupPaletteLayout.addView(categoryView);
		}

		updatePaletteWidth();

		modeList.add(new TextItem(getText(2131166852).toString(), 2130837684));

		// the seat editing mode follows the fixed modes and the category modes
		seatModeIndex = seatCategories.size() + 4;

		IconTextAdapter adapter = new IconTextAdapter(this, modeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);

		final AdapterView.OnItemSelectedListener modeLisListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int position, long arg3) {

				// Any mode change first resets each seat's picture, alpha, marking flag and stroke
				// color, and closes the palette, so no state from the previous mode carries over.
				for (int i = 0; i < seatingPlan.getChildCount(); i++) {
					SeatLayout entrySl = (SeatLayout) seatingPlan.getChildAt(i);
					ImageView pupilImageView = (ImageView) entrySl.findViewById(2131559388);
					pupilImageView.setVisibility(View.GONE);
					entrySl.setAlpha(1.0f);
					entrySl.getSeatData().setReminder(-1);

					entrySl.findViewById(2131559383)
							.setBackgroundColor(getResources().getColor(2131492925));
				}
				setPaletteOpen(false, selectedSeat);
				// Seat editing shows the plan and layout tools, hides export, random pick, email
				// and the date, and hides the chip rows. It then checks the plan for pupils
				// without a seat.
				if (position == seatModeIndex) {
					newPlanButton.setVisibility(View.VISIBLE);
					deletePlanButton.setVisibility(View.VISIBLE);
					selectAllButton.setVisibility(View.VISIBLE);
					undoButton.setVisibility(View.VISIBLE);
					alignColumnButton.setVisibility(View.VISIBLE);
					alignRowButton.setVisibility(View.VISIBLE);
					swapButton.setVisibility(View.VISIBLE);
					editPlanButton.setVisibility(View.VISIBLE);
					exportButton.setVisibility(View.GONE);
					randomPupilButton.setVisibility(View.GONE);
					emailButton.setVisibility(View.GONE);
					viewMode = seatModeIndex;

					dateTextView.setVisibility(View.GONE);

					for (int i = 0; i < seatingPlan.getChildCount(); i++) {
						SeatLayout asl = (SeatLayout) seatingPlan.getChildAt(i);
						((ViewGroup) asl.findViewById(2131559385)).setVisibility(View.GONE);
						((ViewGroup) asl.findViewById(2131559309)).setVisibility(View.GONE);
						((ViewGroup) asl.findViewById(2131559386)).setVisibility(View.INVISIBLE);
					}
					schedulePlanPupilsCheck();
				} else {
					exportButton.setVisibility(View.VISIBLE);
					emailButton.setVisibility(View.VISIBLE);
					newPlanButton.setVisibility(View.GONE);
					deletePlanButton.setVisibility(View.GONE);
					selectAllButton.setVisibility(View.GONE);
					undoButton.setVisibility(View.GONE);
					alignColumnButton.setVisibility(View.GONE);
					alignRowButton.setVisibility(View.GONE);
					swapButton.setVisibility(View.GONE);
					editPlanButton.setVisibility(View.GONE);

					dateTextView.setVisibility(View.VISIBLE);
				}

				// The container addNoteChip fills is hidden in modes 0 and 2 and in the category
				// modes. Only mode 1 shows it, next to the container addMarkChip fills.
				if (position == 0) {
					viewMode = 0;
					for (int i = 0; i < seatingPlan.getChildCount(); i++) {
						SeatLayout asl = (SeatLayout) seatingPlan.getChildAt(i);
						((ViewGroup) asl.findViewById(2131559385)).setVisibility(View.GONE);
						((ViewGroup) asl.findViewById(2131559309)).setVisibility(View.VISIBLE);
						((ViewGroup) asl.findViewById(2131559386)).setVisibility(View.VISIBLE);
					}
					populateLessonSpinner(1);
				}

				if (position == 1) {
					viewMode = 1;
					unitSpinner.setVisibility(View.VISIBLE);
					describeEditText.setVisibility(View.VISIBLE);
					populateLessonSpinner(-1);

					for (int i = 0; i < seatingPlan.getChildCount(); i++) {
						SeatLayout entrySl = (SeatLayout) seatingPlan.getChildAt(i);
						((ViewGroup) entrySl.findViewById(2131559385)).setVisibility(View.VISIBLE);
						((ViewGroup) entrySl.findViewById(2131559309)).setVisibility(View.VISIBLE);
						((ViewGroup) entrySl.findViewById(2131559386)).setVisibility(View.VISIBLE);
					}
				} else {
					unitSpinner.setVisibility(View.GONE);
					describeEditText.setVisibility(View.GONE);
				}

				if (position == 2) {
					viewMode = 2;
					for (int i = 0; i < seatingPlan.getChildCount(); i++) {
						SeatLayout asl = (SeatLayout) seatingPlan.getChildAt(i);
						((ViewGroup) asl.findViewById(2131559385)).setVisibility(View.GONE);
						((ViewGroup) asl.findViewById(2131559309)).setVisibility(View.VISIBLE);
						((ViewGroup) asl.findViewById(2131559386)).setVisibility(View.VISIBLE);
					}
					populateLessonSpinner(1);
				}

				if (position == 3) {
					viewMode = 3;
				}

				// Category modes recolor each seat that has an entry in the category belonging to
				// this position.
				if (position >= 4 && position != seatModeIndex) {
					viewMode = position;
					for (int i = 0; i < seatingPlan.getChildCount(); i++) {
						SeatLayout asl = (SeatLayout) seatingPlan.getChildAt(i);
						((ViewGroup) asl.findViewById(2131559385)).setVisibility(View.GONE);
						((ViewGroup) asl.findViewById(2131559309)).setVisibility(View.VISIBLE);
						((ViewGroup) asl.findViewById(2131559386)).setVisibility(View.VISIBLE);
					}
					populateLessonSpinner(1);
					updateSeatMarkings();
				}

				// The lesson spinner and random pick are hidden in mode 3 and in seat editing; any
				// other mode shows them.
				if (viewMode != 0 && viewMode != 2 && viewMode != 1
						&& (viewMode < 4 || viewMode == seatModeIndex)) {
					lessonSpinner.setVisibility(View.GONE);
					randomPupilButton.setVisibility(View.GONE);
				} else {
					lessonSpinner.setVisibility(View.VISIBLE);
					randomPupilButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};

		modeSpinner.setOnItemSelectedListener(modeLisListener);
	}

	private void updatePaletteWidth() {
		// Width is 110 dp per palette category, capped in steps: 6 give 340 dp, 7 or 8 give 450
		// dp, and 9 to 15 give 560 dp. Three give 330 dp. The result never exceeds the screen
		// width minus 10 px.
		int w = UiUtils.dpToPx(paletteCategories.size() * 110, metrics);
		if (paletteCategories.size() > 5 && paletteCategories.size() < 7) {
			w = UiUtils.dpToPx(340, metrics);
		}
		if (paletteCategories.size() >= 7 && paletteCategories.size() < 9) {
			w = UiUtils.dpToPx(450, metrics);
		}
		if (paletteCategories.size() >= 9 && paletteCategories.size() < 16) {
			w = UiUtils.dpToPx(560, metrics);
		}

		int width = w > UiUtils.getScreenWidth(this) - 10 ? UiUtils.getScreenWidth(this) - 10 : w;

		groupPaletteLayout.getLayoutParams().width = width;
		groupPaletteLayout.requestLayout();
	}

	private int currentCategoryIndex() {
		// This maps a category mode to its index in seatCategories. Mode 4 gives index 0 and mode 6
		// gives index 2. It is only valid while isCategoryMode() is true.
		return viewMode - 4;
	}

	private void showExportDialog() {
		UiUtils.showYesNoDialog(CLOV.this, 2131166314, 2131165748, 2131165749,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// tx and ty: the right and bottom edge of the farthest seat
						tx = -1;
						ty = -1;
						for (int i = 0; i < seatingPlan.getChildCount(); i++) {
							tx = Math.max(tx, seatingPlan.getChildAt(i).getRight());
							ty = Math.max(ty, seatingPlan.getChildAt(i).getBottom());
						}
						// The canvas is resized to the farthest seat edge plus 180 dp across and
						// 200 dp down before export, so the PDF covers every seat. The file name
						// is the prefix, the class and the plan joined by "_".
						CellFactory.resizeViewById(CLOV.this,
								tx + UiUtils.dpToPx(180, metrics),
								ty + UiUtils.dpToPx(200, metrics), 2131559381);

						final Runnable r = new Runnable() {

							@Override
							public void run() {
								UiUtils.showMessage(CLOV.this, 2131165741, 2131165756, null);
							}
						};

						final int[] cpa = new int[] { 2131559381 };
						final int[] l = new int[] { 500 };

						CellFactory.exportPdfDelayed(CLOV.this,
								StorageUtil2.getPreferredDir(prefs), fileNamePrefix
										+ classSpinner.getSelectedItem()
										+ "_"
										+ planSpinner.getSelectedItem(),
								getText(2131166879) + "   "
										+ classSpinner.getSelectedItem()
										+ "  -  "
										+ planSpinner.getSelectedItem(),
								false, 500, 1, cpa, l, null, true, r,
								CellFactory.PORTRAIT,
								PreferenceSettings.PdfQuality,
								PreferenceSettings.PdfSpare, true);
					}
				});
	}

	private void populatePlanSpinner() {
		int pnidsp = 0;
		// Finds the spinner position of selectedPlanId. When no plan is chosen yet, the first one
		// is taken. With no plans the index is -1, which the listener ignores.
		if (plans.size() > 0) {
			if (selectedPlanId != -1L) {
				for (NamedItem p : plans) {
					if (p.getId() == selectedPlanId) {
						selectedPlanIndex = pnidsp;
					}
					pnidsp++;
				}
				if (selectedPlanIndex != -1) {
					this.planSpinner.setSelection(selectedPlanIndex);
				}
			} else {
				selectedPlanId = plans.get(0).getId();
				selectedPlanIndex = 0;
			}
		} else {
			selectedPlanIndex = -1;
		}
		StringListAdapter adapter4 = new StringListAdapter(CLOV.this, plans);
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		planSpinner.setAdapter(adapter4);
		planSpinner.setSelection(selectedPlanIndex);

		final AdapterView.OnItemSelectedListener pListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				// Switching plans resets the mode to 0, reloads the plan, starts a fresh undo
				// history and stores the plan as the class's current one. An empty list's
				// setSelection(-1) arrives here as position -1 and is ignored.
				if (position < 0) {
					return;
				}
				selectedPlanId = plans.get(position).getId();
				selectedPlanIndex = position;

				scheduleNotesCountReload();

				if (!refreshing) {
					scheduleMarksReload(1500);
				}

				modeSpinner.setSelection(0);

				// Loading the plan rebuilds every seat view from the stored records through
				// resetUndoHistory. The plan is then stored as the class's current plan for the
				// next visit.
				currentPlan = RecordReader.findSessionById(db, selectedPlanId);
				resetUndoHistory();
				db.saveClassLsp(classId, selectedPlanId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};
		planSpinner.setOnItemSelectedListener(pListener);
	}

	private void createSeats(List<Transaction2> list) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Seats start at (60, 60) dp and each one moves the next 150 dp right, its 140 dp width
		// plus a 10 dp gap. After eight seats the next row starts at x 40 dp, 170 dp lower: seat 8
		// sits at x 1110 dp and seat 9 at (40, 230) dp.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, displayMetrics);
		int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, displayMetrics);
		int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, displayMetrics);
		int seatWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140.0F, displayMetrics);
		int seatHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0F, displayMetrics);
		int seatsInRow = 0;
		for (Transaction2 pupil : list) {
			// Only TYPE_PUPIL entries get a seat. Each seat record is inserted at once and its new
			// id is kept in the seat data, so later moves save to that row.
			if (pupil.getType() == Transaction2.TYPE_PUPIL) {
				SeatLayout layout = (SeatLayout) inflater.inflate(2130903221, null);
				seatsInRow++;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(left, top, 0, 0);
				Event seatData = new Event();
				layout.setSeatData(seatData);
				seatData.setStartTime(pupil.getId());
				seatData.setEndTime(Long.valueOf(selectedPlanId));
				seatData.setColorIndex(UiUtils.pxToDp(left, displayMetrics));
				seatData.setPriority(UiUtils.pxToDp(top, displayMetrics));
				seatData.setId(SeatingPlanTable.insertSeatRecord(db, seatData));
				left += seatWidth + gap;
				// eight seats per row
				if (seatsInRow == 8) {
					seatsInRow = 0;
					left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, displayMetrics);
					top += seatHeight + gap;
				}
				setSeatListeners(layout);
				ContactDialogs.bindStudentView(pupil, layout, 120, true, true);
				layout.requestLayout();
				seatingPlan.addView(layout, params);
			}
		}
	}

	private void resetUndoHistory() {
		final LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
		// The plan's stored seats replace the seat views shown before.
		seatingPlan.removeAllViews();
		// Margins come from the stored dp position and rotation from the stored angle. A new,
		// empty undo history follows, so undo never crosses a plan change.
		for (Event seatData : RecordReader.listResults(db, Long.valueOf(selectedPlanId))) {
			SeatLayout layout = (SeatLayout) inflater.inflate(2130903221, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(UiUtils.dpToPx(seatData.getColorIndex(), metrics),
					UiUtils.dpToPx(seatData.getPriority(), metrics), 0, 0);
			layout.setSeatData(seatData);
			layout.setRotation(seatData.getRetries());
			setSeatListeners(layout);
			ContactDialogs.bindStudentView(DbRecordLoader.findTaskById(db, seatData.getStartTime()), layout, 120, true, true);
			seatingPlan.addView(layout, params);
		}
		undoHistory = new ArrayList<List<Event>>();
		new ArrayList<String>();
	}

	private void setSeatListeners(final SeatLayout seat) {
		// setSp hands this screen to the seat view, which reads isDragging, the clamp methods and
		// saveSeatData through it.
		seat.setSp(this);
		seat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (viewMode == seatModeIndex) {
					// In edit mode a tap toggles selection. Two or more selected seats brighten
					// align and swap, and going down to one or none dims them.
					if (selectedSeats.contains(v)) {
						v.clearAnimation();
						selectedSeats.remove(v);
						if (selectedSeats.size() <= 1) {
							setSelectionActionsEnabled(false);
						}
					} else {
						v.startAnimation(an2);
						v.bringToFront();
						selectedSeats.add((SeatLayout) v);
						if (selectedSeats.size() > 1) {
							setSelectionActionsEnabled(true);
						}
					}
				}

				if (viewMode == 1) {
					selectedSeat = seat;

					Transaction2 rec = DbRecordLoader.findTaskById(db,
							seat.getSeatData().getStartTime());
					openMarkInput(rec);
				}

				if (isCategoryMode()) {
					AxisConfig categoryRef = seatCategories.get(currentCategoryIndex());
					toggleCategoryMark(seat, categoryRef);
				}

				// Mode 2: a seat not yet marked opens the palette. Opening it sets the flag to 1,
				// so a second tap on the same seat closes the palette.
				if (viewMode == 2) {
					selectedSeat = seat;
					if (seat.getSeatData().getReminder() != 1) {
						if (!isPaletteOpen()) {
							setPaletteOpen(true, seat);
						}
					} else {
						setPaletteOpen(false, seat);
					}
				}

				// Mode 0 shows the details panel for the tapped seat. One fade is started 1300 ms
				// later and runs for 1300 ms on a hardware layer. pendingFlag blocks a second fade
				// until this one ends and restores the panel.
				if (viewMode == 0) {
					selectedSeat = seat;
					toggleSeatHighlight(seat);

					detailsLayoutV.setVisibility(View.VISIBLE);
					detailsLayoutV.setAlpha(1.0f);

					if (!pendingFlag) {
						pendingFlag = true;
						final Runnable r = new Runnable() {
							@Override
							public void run() {
								detailsLayoutV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								detailsLayoutV.animate()
										.setDuration(1300)
										.alpha(0.0f)
										.setListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationEnd(Animator animation) {
												pendingFlag = false;
												detailsLayoutV.setLayerType(View.LAYER_TYPE_NONE, null);
												detailsLayoutV.setVisibility(View.GONE);
												detailsLayoutV.setAlpha(1.0f);
											}

											@Override
											public void onAnimationCancel(Animator animation) {

											}

											@Override
											public void onAnimationRepeat(Animator animation) {

											}

											@Override
											public void onAnimationStart(Animator animation) {

											}
										});
							}
						};
						seat.postDelayed(r, 1300);
					}
				}
			}
		});

		seat.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				// A long press in the seat mode starts dragging; SeatLayout ends it and saves.
				if (viewMode == seatModeIndex) {
					setDragging(true);
					((XYScrollView) seatingPlan.getParent()).setMoveChild(true);
				}
				if (viewMode >= 4 && viewMode != seatModeIndex) {
					final AxisConfig categoryRef = seatCategories.get(currentCategoryIndex());
					selectedSeat = seat;
					final Transaction2 pn = DbRecordLoader.findTaskById(db,
							seat.getSeatData().getStartTime());
					// without an entry ask for a new one, otherwise open the existing entry
					if (seat.getSeatData().getReminder() != 1) {
						openCategoryInput(pn, categoryRef);
					} else {
						Reminder3 entry = findEntry(seat, categoryRef);
						openEntryEditor(pn, entry);
					}
				}

				// Returning true consumes the long press, so no tap is handled after it.
				return true;
			}
		});
	}

	private boolean isCategoryMode() {
		return viewMode >= 4 && viewMode != seatModeIndex;
	}

	private void setPaletteListeners(final ViewGroup categoryView) {
		categoryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In mode 2 a palette tap closes the palette, adds one to that button's counter at
				// once, and saves an entry in the tapped category for selectedSeat's pupil.
				if (viewMode == 2) {
					setPaletteOpen(false, selectedSeat);

					Registry.addPendingId(Long.valueOf(DbRecordLoader.findTaskById(db,
							selectedSeat.getSeatData().getStartTime()).getId()));

					final AxisConfig c = (AxisConfig) v.getTag();

					TextView counterTextView = (TextView) categoryView.findViewById(2131559369);
					counterTextView.setText("" + (Integer.parseInt(counterTextView.getText().toString()) + 1));

					createEntry(selectedSeat, c).longValue();
				}
			}
		});

		categoryView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				// A long press opens the category input instead, for a text and optional value.
				if (viewMode == 2) {
					final AxisConfig categoryRef = (AxisConfig) v.getTag();

					final Transaction2 pn = DbRecordLoader.findTaskById(db,
							selectedSeat.getSeatData().getStartTime());
					openCategoryInput(pn, categoryRef);
				}

				return true;
			}
		});
	}

	private void openEntryEditor(final Transaction2 pn, Reminder3 m3) {
		Registry.addPendingId(Long.valueOf(pn.getId()));
		requestCode = 13;
		Price lesson = DbRecordLoader.findGradeById(db, m3.getLessonId());
		// The editor receives the lesson's class id, or -1 when the lesson is not found.
		long lessonClassId = lesson == null ? -1L : lesson.getClassId();
		final Intent editIntent = new Intent(this, EE.class);
		editIntent.putExtra("CF", "SP");
		editIntent.putExtra("_id", m3.getId());
		editIntent.putExtra("pupil_id", pn.getId());
		editIntent.putExtra("class", lessonClassId);
		editIntent.putExtra(Database.pupilNameAlias, ContactDialogs.formatFullName(pn));
		editIntent.putExtra("type", m3.getCategoryId());
		editIntent.putExtra("subject_id", m3.getLessonId());
		editIntent.putExtra("CTYPE", 2L);

		startActivityForResult(editIntent, 27);
	}

	private List<Event> pushUndoState() {
		// Copies are stored, so later moves do not change the snapshot. The oldest snapshot is
		// dropped once the list reaches 10 after adding: 9 stored plus one new gives 10, and
		// removing the first leaves 9.
		List<Event> pns = new ArrayList<Event>();

		for (View v : selectedSeats) {
			pns.add(((SeatLayout) v).getSeatData().copy());
		}

		getUndoHistory().add(pns);
		if (getUndoHistory().size() >= 10) {
			getUndoHistory().remove(0);
		}
		setUndoEnabled(true);

		return pns;
	}

	private void clearSeatAnimations() {
		for (int i = 0; i < seatingPlan.getChildCount(); i++) {
			seatingPlan.getChildAt(i).clearAnimation();
		}
	}

	public void clearSelectionAnimations() {
		for (View v : selectedSeats) {
			v.clearAnimation();
		}
	}

	public void toggleCategoryMark(final SeatLayout sl, final AxisConfig categoryRef) {
		View strokeView = sl.findViewById(2131559383);

		Event seatData = sl.getSeatData();

		Registry.addPendingId(Long.valueOf(seatData.getStartTime()));

		// A seat already marked asks before removing its entry in this category. Otherwise the
		// seat is marked, its stroke takes the category color, and the saved entry is read back
		// and prepended as a chip.
		if (seatData.getReminder() == 1) {
			confirmRemoveEntry(sl, strokeView, findEntry(sl, categoryRef), categoryRef);
		} else {
			seatData.setReminder(1);
			strokeView.setBackgroundColor(categoryRef.getColor());
			Long m3Id = createEntry(sl, categoryRef);
			addMarkChip(sl, DbRecordLoader.findEntry(db, m3Id.longValue()), categoryRef, true);
		}
	}

	private Long createEntry(final SeatLayout sl, final AxisConfig categoryRef) {
		// Saves an entry with empty text and value 0 for the seat's pupil, on the selected day and
		// lesson, and returns the new row id.
		return db.saveEntry(-1L, "", categoryRef.getId(), 0.0,
				(Date) dateTextView.getTag(), lessonIdFilter.getRowId(), -1L,
				sl.getSeatData().getStartTime(), false, -1L, null, "", classId, false, -1L);
	}

	public void saveSeatData(Event sd) {
		// Called after each move, undo or swap with the seat's own data, id included.
		SeatingPlanTable.insertSeatRecord(db, sd);
	}

	/** True while a seat is being dragged in the seat mode; SeatLayout moves seats only then. */
	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public List<SeatLayout> getSelectedSeats() {
		return selectedSeats;
	}

	/** Seat positions stay inside the canvas of canvasWidth by canvasHeight px. */
	public boolean isValidX(int x) {
		return x >= 0 && x <= canvasWidth;
	}

	public boolean isValidY(int y) {
		return y >= 0 && y <= canvasHeight;
	}

	public int clampX(int x) {
		// Pins x into 0 to canvasWidth: 3000 becomes 2850 and -5 becomes 0.
		return Math.max(0, Math.min(x, canvasWidth));
	}

	public int clampY(int y) {
		return Math.max(0, Math.min(y, canvasHeight));
	}

	public void addNoteChip(final SeatLayout sl, final Reading noteRecord,
			boolean prepend) {
		final ViewGroup notesLayout = (ViewGroup) sl.findViewById(2131559385);
		Event seatData = sl.getSeatData();
		// The record always joins the seat's data and sets its flag to 1, even when no chip is
		// shown for it.
		seatData.getAttendees().add(noteRecord);
		seatData.setReminder(1);

		// at most five chips; a prepended chip is dropped when the row is full
		if (notesLayout.getChildCount() != 5 || !prepend) {
			// When appending to a full row, the last chip is replaced: chips A to E plus F give A,
			// B, C, D, F.
			if (notesLayout.getChildCount() == 5) {
				notesLayout.removeViewAt(notesLayout.getChildCount() - 1);
			}

			final TextView markChip = new TextView(this);
			markChip.setTextColor(Color.BLACK);
			markChip.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(14, metrics));
			markChip.setBackgroundColor(getResources().getColor(2131492927));
			markChip.setSingleLine(true);
			markChip.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					UiUtils.dpToPx(30, metrics),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = UiUtils.dpToPx(1, metrics);

			markChip.setText(noteRecord.getName());
			markChip.setTag(noteRecord);
			if (prepend) {
				notesLayout.addView(markChip, 0, params);
			} else {
				notesLayout.addView(markChip, params);
			}

			markChip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Opens the note editor with requestCode 28, whose result reloads the entries
					// and notes.
					final Assessment un = (Assessment) v.getTag();

					Transaction2 pn = DbRecordLoader.findTaskById(db, un.getPupilId());
					Registry.addPendingId(Long.valueOf(pn.getId()));

					requestCode = 28;

					final Price lesson = DbRecordLoader.findGradeById(db, un.getLessonId());
					final Intent unitComposition = new Intent(CLOV.this, ME.class);
					unitComposition.putExtra("CF", "SP");
					unitComposition.putExtra("_id", un.getId());
					unitComposition.putExtra("pupil_id", pn.getId());
					unitComposition.putExtra("class", lesson.getClassId());
					unitComposition.putExtra(Database.pupilNameAlias, ContactDialogs.formatFullName(pn));
					startActivityForResult(unitComposition, 28);
				}
			});
		}
	}

	public void addMarkChip(SeatLayout sl, Reminder3 entry, final AxisConfig category,
			final boolean prepend) {
		ViewGroup markChipLayout = (ViewGroup) sl.findViewById(2131559309);

		// The entry always joins the seat's sessions, even when the row is full and no chip is
		// added.
		sl.getSeatData().getSessions().add(entry);

		// at most five chips; a prepended chip is dropped when the row is full
		if (markChipLayout.getChildCount() != 5 || !prepend) {
			if (markChipLayout.getChildCount() == 5) {
				markChipLayout.removeViewAt(markChipLayout.getChildCount() - 1);
			}

			final TextView markChip = new TextView(this);
			// A category with an icon shows it; otherwise the chip shows the category's name on
			// its color.
			if (category.getIcon() > 0) {
				markChip.setBackgroundResource(LessonUtils.iconForType(category.getIcon()));
			} else {
				markChip.setTextColor(Color.WHITE);
				markChip.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(8, metrics));
				markChip.setBackgroundColor(category.getColor());
				markChip.setSingleLine(true);
				markChip.setGravity(Gravity.CENTER);
				markChip.setText(ListHelper.getDisplayName(category));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					UiUtils.dpToPx(30, metrics),
					UiUtils.dpToPx(30, metrics));
			params.topMargin = UiUtils.dpToPx(1, metrics);

			markChip.setTag(entry);
			if (prepend) {
				markChipLayout.addView(markChip, 0, params);
			} else {
				markChipLayout.addView(markChip, params);
			}

			markChip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Reminder3 m = (Reminder3) v.getTag();
					final Transaction2 pn = DbRecordLoader.findTaskById(db, m.getPupilId());
					openEntryEditor(pn, m);
				}
			});
		}
	}

	public Reminder3 findEntry(SeatLayout sl, AxisConfig currentCategory) {
		Reminder3 em = null;

		ViewGroup markLayout = (ViewGroup) sl.findViewById(2131559309);

		// The first chip in row order with the category wins. Only if no chip matches is the
		// seat's session list searched, where the last match wins. Null means neither has one.
		for (int i = 0; i < markLayout.getChildCount(); i++) {
			Reminder3 tagged = (Reminder3) ((TextView) markLayout.getChildAt(i)).getTag();
			if (tagged.getCategoryId() == currentCategory.getId()) {
				em = tagged;
				break;
			}
		}

		if (em == null) {
			for (Reminder3 m3 : sl.getSeatData().getSessions()) {
				if (m3.getCategoryId() == currentCategory.getId()) {
					em = m3;
				}
			}
		}

		return em;
	}

	public void confirmRemoveEntry(final SeatLayout sl, final View v, final Reminder3 m,
			final AxisConfig c) {
		UiUtils.showTextConfirmDialog(CLOV.this, 2131166868, 2131166866, 2131166867,
				c.getName(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears the marking, restores the default stroke, removes the
						// chip whose entry id matches, drops that entry from the seat's sessions
						// and deletes its row.
						ViewGroup markChipLayout = (ViewGroup) sl.findViewById(2131559309);
						Event sd = sl.getSeatData();
						sd.setReminder(-1);
						v.setBackgroundColor(CLOV.this.getResources().getColor(2131492925));
						Reminder3 removed = null;
						for (int i = 0; i < markChipLayout.getChildCount(); i++) {
							removed = (Reminder3) ((TextView) markChipLayout.getChildAt(i)).getTag();

							if (removed.getId() == m.getId()) {
								markChipLayout.removeViewAt(i);
								break;
							}
						}

						sd.getSessions().remove(removed);
						db.deleteEntry(m.getId());
					}
				}, null);
	}

	public void clearNoteChips(final SeatLayout sl) {
		((ViewGroup) sl.findViewById(2131559385)).removeAllViews();
		sl.getSeatData().getAttendees().clear();
	}

	public void clearMarkChips(final SeatLayout sl) {
		((ViewGroup) sl.findViewById(2131559309)).removeAllViews();
		sl.getSeatData().getSessions().clear();
	}

	private void updateSeatMarkings() {
		for (int i = 0; i < seatingPlan.getChildCount(); i++) {
			SeatLayout entrySl = (SeatLayout) seatingPlan.getChildAt(i);
			View strokeView = entrySl.findViewById(2131559383);

			// In a category mode a seat is marked when any of its sessions has that category.
			// Outside those modes every seat is reset.
			if (viewMode >= 4 && viewMode != seatModeIndex) {
				AxisConfig c = seatCategories.get(currentCategoryIndex());

				boolean entryFound = false;

				for (Reminder3 r : entrySl.getSeatData().getSessions()) {
					if (r.getCategoryId() == c.getId()) {
						entrySl.getSeatData().setReminder(1);
						strokeView.setBackgroundColor(c.getColor());

						entryFound = true;
					}
				}
				if (!entryFound) {
					entrySl.getSeatData().setReminder(-1);
					strokeView.setBackgroundColor(getResources().getColor(2131492925));
				}
			} else {
				entrySl.getSeatData().setReminder(-1);
				strokeView.setBackgroundColor(getResources().getColor(2131492925));
			}
		}
	}

	private void openMarkInput(Transaction2 c) {
		selectedPupil = c;
		Registry.addPendingId(Long.valueOf(c.getId()));

		String name = "";
		String si = "";
		if (c != null) {
			name = ContactDialogs.formatFullName(c);
			si = ContactDialogs.appendClassTag(c, ContactDialogs.decorateName(c, "", true, true), classId);
		}

		// requestCode 30 is kept until the result arrives, so a second tap while input is open
		// does not launch another dialog.
		if (requestCode != 30) {
			inputPending = true;
			prepareInput();
			boolean uif = EvaluationHelper.isMarkerSatisfied(false, subjectIdFilter, unitGroupFilter, lessonIdFilter);
			requestCode = 30;
			resultIntent.putExtra("CF", "SI");
			final Intent markIntent = new Intent(this, InputDialogActivity.class);
			int columns = 3;
			// The column count comes from the "MARKCOLUMNCOUNT" preference, default 3. More than 4
			// columns is only allowed on a tablet where the boolean resource is true. Otherwise 6
			// becomes 4.
			if (prefs.contains("MARKCOLUMNCOUNT")) {
				columns = Integer.valueOf(prefs.getString("MARKCOLUMNCOUNT", "3"));
			}
			int columnCount = columns > 4
					&& (!UiUtils.isTablet(this) || !getResources().getBoolean(2131296257)) ? 4 : columns;

			markIntent.putExtra("CF", "SP");

			if (c != null) {
				markIntent.putExtra("name", name);
				markIntent.putExtra("note", c.getNote());
				markIntent.putExtra("image", c.getImage());
			}
			markIntent.putExtra("si", si.trim());

			// When the filters do not meet the check, the input shows the mark labels to choose
			// from; otherwise it asks for free text values.
			if (!uif) {
				indexGradesheetOptions = MarkSchemes.getNonEmptyMarks(Main.prefs, db, -1L, classId);

				markIntent.putExtra("uif", true);
				markIntent.putExtra("paraArray", MarkSchemes.markLabels);
				markIntent.putExtra("layoutColumnCount", columnCount);
				if (c != null) {
					markIntent.putExtra("kif1h", getText(2131166219));
					markIntent.putExtra("kif1", "");
				}
			} else {
				markIntent.putExtra("uif", false);
				if (c != null) {
					markIntent.putExtra("kif1h", getText(2131166219));
					markIntent.putExtra("kif1", "");
				}
				markIntent.putExtra("kif2h", getText(2131166198));
				markIntent.putExtra("kif2", "");
			}
			startActivityForResult(markIntent, 30);
		}
	}

	private void openCategoryInput(final Transaction2 c, AxisConfig l) {
		selectedPupil = c;
		pendingCategory = l;

		Registry.addPendingId(Long.valueOf(c.getId()));

		final String name = ContactDialogs.formatFullName(c);

		final String si = ContactDialogs.appendClassTag(c, ContactDialogs.decorateName(c, "", true, true), classId);

		// Offers two choices, or three for an extended category. Mode-1 categories also ask for a
		// number, starting at "0". The result handler for 31 reads the chosen index.
		if (requestCode != 31) {
			inputPending = true;
			prepareInput();
			requestCode = 31;
			resultIntent.putExtra("CF", "SP");
			final Intent markIntent = new Intent(this, InputDialogActivity.class);
			markIntent.putExtra("name", name);
			markIntent.putExtra("note", c.getNote());
			markIntent.putExtra("image", c.getImage());
			markIntent.putExtra("si", si.trim());
			markIntent.putExtra("uif", true);
			if (l.isExtended()) {
				markIntent.putExtra("paraArray", new String[] { getText(2131165614).toString(),
						getText(2131165615).toString(), getText(2131165613).toString() });
			} else {
				markIntent.putExtra("paraArray", new String[] { getText(2131165614).toString(),
						getText(2131165615).toString() });
			}
			markIntent.putExtra("layoutColumnCount", 1);
			markIntent.putExtra("kif1h", getText(2131165593));
			markIntent.putExtra("kif1", "");
			if (l.getMode() == 1) {
				markIntent.putExtra("kif2h", getText(2131165698));
				markIntent.putExtra("kif2", "0");
			}
			startActivityForResult(markIntent, 31);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (isAccessAllowed()) {
			item.getItemId();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void toggleSeatHighlight(final SeatLayout sl) {
		if (sl.getSeatData().getReminder() == 1) {
			selectedSeat.getSeatData().setReminder(-1);
			selectedSeat.findViewById(2131559383)
					.setBackgroundColor(getResources().getColor(2131492925));
		} else {
			selectedSeat.getSeatData().setReminder(1);
			selectedSeat.findViewById(2131559383).setBackgroundColor(Color.DKGRAY);
		}
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		boolean reminderOpened = false;
		try {
			super.onActivityResult(code, resultCode, data);
			// Results are routed by the requestCode field set just before each launch, not by the
			// code parameter. The field is set back to -1 at the end, unless a reminder input was
			// just opened, so every launcher must
			// assign it before calling startActivityForResult.
			if (this.requestCode == 30 && data != null) {
				Bundle bundle = data.getExtras();

				if (bundle != null && bundle.containsKey("resultText")) {
					int gameIndex = (int) bundle.getLong("resultIndex");

					// Indices -999 and -998 save nothing. In list mode, -997 discards the input
					// and shows a message if a comment was typed. Any other index is looked up in
					// the class's scale. In free mode, -997 parses the "kif2" text as the value.
					if (gameIndex != -999L && gameIndex != -998L) {
						Transaction calculatedGrade = null;
						Reading m = new Reading();
						m.setPupilId(Long.valueOf(selectedPupil.getId()));
						m.setDate((Date) dateTextView.getTag());
						m.setLessonId(Long.valueOf(lessonIdFilter.getRowId()));
						m.setSubjectId(selectedUnit.getUnit().getSubjectId());
						m.setUnitGroupId(unitGroupFilter.getRowId());

						m.setType(bundle.getString("kif1"));

						if (describeEditText != null
								&& describeEditText.getText().toString().length() > 0) {
							m.setComment(describeEditText.getText().toString());
						} else {
							m.setComment("");
						}

						if (bundle.getBoolean("uif")) {
							if (gameIndex != -997L) {
								m.setName(bundle.getString("resultText"));
								calculatedGrade = MarkSchemes.getMark(db, gameIndex,
										selectedClass.getScaleId());
								m.setValue(calculatedGrade.getAmount());
							} else {
								if (!m.getComment().trim().equals("")) {
									UiUtils.showMessage(this, 2131166814, 2131166815, null);
								}
								m = null;
							}
						} else if (gameIndex == -997L) {
							calculatedGrade = new Transaction();
							calculatedGrade.setLabel(bundle.getString("kif2"));
							calculatedGrade.setAmount(UiUtils.parseNumber(calculatedGrade.getLabel()));
							m.setName(calculatedGrade.getLabel());
							m.setValue(calculatedGrade.getAmount());
						}

						if (m != null) {
							// A counter of 999.0 is saved as 0, with the value set to 0 too.
							if (m.getCounter() == 999.0) {
								m.setCounter(0.0F);
								calculatedGrade.setAmount(0.0);
								m.setValue(calculatedGrade.getAmount());
							}

							m.setId(db.saveMark(-1L, calculatedGrade, (int) m.getSubjectId(),
									m.getUnitGroupId(), m.getComment(), m.getType(), m.getDate(),
									m.getPrecision(), Long.valueOf(m.getLessonId()), (float) m.getCounter(),
									m.getFlags(), Long.valueOf(m.getPupilId()), m.getCategoryGroupId(),
									m.getExtra(), m.getRecordedAt(), m.getTimestamp(), m.getGain(),
									m.getMaxPoints(), m.getNote(), m.getStatus()));
							// The new note is prepended as a chip on selectedSeat, which must
							// still be the seat that opened the input.
							addNoteChip(selectedSeat, m, true);
						}
					}
				}
			}

			// Returning from the note editor (28) or the overview (6) reloads the day's entries
			// 100 ms later and the notes at once.
			if (this.requestCode == 28 || this.requestCode == 6) {
				scheduleMarksReload(100);
				getLoaderManager().restartLoader(2, null, this);
			}

			if (this.requestCode == 31 && data != null) {
				Bundle bundle = data.getExtras();

				if (bundle != null && bundle.containsKey("resultText")) {
					int gameIndex = (int) bundle.getLong("resultIndex");

					AxisConfig categoryRef = this.pendingCategory;

					if (gameIndex != -999L && gameIndex != -998L) {
						Reminder3 m2 = new Reminder3();
						m2.setText(bundle.getString("kif1"));
						m2.setValue(UiUtils.parseFloat(bundle.getString("kif2"), 0.0F));
						m2.setAbsent(false);
						m2.setLessonId(lessonIdFilter.getRowId());
						m2.setPupilId(selectedPupil.getId());
						m2.setClassId(classId);
						m2.setDate((Date) dateTextView.getTag());
						m2.setCategoryId(categoryRef.getId());

						// Choice 1 also saves a reminder dated on the selected day, due 7 days
						// later, then asks when to be reminded. Choice 2 on an extended category
						// saves the entry as absent. Choice 0 and -997 save a plain entry.
						if (gameIndex != -997L && gameIndex != 0) {
							if (gameIndex == 1) {
								// second option: create a reminder and ask for its due date
								lastInsertedIdHolder = db.saveReminder(-1L,
										categoryRef.getName(), 1, 0.0F,
										(Date) dateTextView.getTag(),
										DateUtils2.addDays((Date) dateTextView.getTag(), 7),
										"", 0.0F, Long.valueOf(lessonIdFilter.getRowId()),
										m2.getText(), 0.0F, 0,
										Long.valueOf(m2.getPupilId()),
										Long.valueOf(m2.getClassId()),
										m2.getReferenceId());

								m2.setReminderId(lastInsertedIdHolder);

								openReminderInput();
								// Opening the reminder input sets requestCode to 32. This flag
								// stops the 32 branch below from running in this same call and
								// keeps the field from being reset.
								reminderOpened = true;
							} else if (gameIndex == 2 && categoryRef.isExtended()) {
								m2.setAbsent(true);
							}
						}

						m2.setId(db.saveEntry(-1L, "", m2.getCategoryId(), m2.getValue(),
								m2.getDate(), m2.getLessonId(), m2.getUnitId(), m2.getPupilId(),
								m2.isAbsent(), m2.getReferenceId(), m2.getDueDate(), m2.getText(),
								m2.getClassId(), m2.isExported(), m2.getExportId()));

						addMarkChip(selectedSeat, m2, categoryRef, true);

						selectedSeat.getSeatData().setReminder(1);
						selectedSeat.findViewById(2131559383).setBackgroundColor(categoryRef.getColor());
					}
				}
			}

			// The chosen position is looked up in an integer array resource to get a day count,
			// which is added to the stored date of the reminder saved before.
			if (this.requestCode == 32 && !reminderOpened && data != null) {
				Bundle bundle = data.getExtras();

				if (bundle != null && bundle.containsKey("resultText")) {
					int cti = (int) bundle.getLong("resultIndex");

					if (cti != -999L) {
						final int days = UiUtils.getArrayValue(this, cti, 2131099708, 1);
						if (lastInsertedIdHolder != -1L) {
							Cursor cursor = db.queryReminder(lastInsertedIdHolder);
							if (cursor.getCount() > 0) {
								Session reminder = DbRecordLoader.readReminder(cursor);
								reminder.setDate(DateUtils2.addDays(reminder.getDate(), days));
								db.saveReminderData(reminder);
							}
							cursor.close();
						}
					}
				}
			}

			if (!reminderOpened) {
				this.requestCode = -1;
			}
		} catch (Exception e) {
			StorageUtil.logException("SP AR", e);
			if (!reminderOpened) {
				this.requestCode = -1;
			}
		}
	}

	private void openReminderInput() {
		String[] cs = getResources().getStringArray(2131099662);

		// requestCode 32 routes this dialog's answer to the reminder branch.
		requestCode = 32;

		Intent i = new Intent(this, InputDialogActivity.class);
		i.putExtra("CF", "SP");
		i.putExtra("paraArray", cs);
		i.putExtra("layoutColumnCount", 3);
		i.putExtra("dialogLabel", UiUtils.getText(this, 2131165622));
		i.putExtra("dialogCaption", UiUtils.getText(this, 2131165623));
		startActivityForResult(i, 32);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the retained lists and state to the next instance across a configuration change.
		final Group data = new Group();
		data.notes = retainedNotes;
		data.marks = retainedMarks;
		data.state = savedState;
		return data;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Move events are passed on to the root layout. Returning false leaves the event unhandled
		// here.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			rootLayout.onTouchEvent(event);
		}
		return false;
	}

	private void highlightRandomPupil(Context c, SeatingPlanLayout spl, Database d, int type,
			List<Transaction2> selectedContacts) {
		// Earlier pulses are cleared first. Pupils without a seat in the plan are skipped. If
		// several are picked, the name view shows the last one found.
		clearSeatAnimations();
		List<Transaction2> filteredContacts = SubjectDialogs.pickRandomItems(type, selectedContacts);
		if (filteredContacts.size() > 0) {
			for (Transaction2 contact : filteredContacts) {
				for (int i = 0; i < spl.getChildCount(); i++) {
					SeatLayout entrySl = (SeatLayout) spl.getChildAt(i);
					if (entrySl.getSeatData().getStartTime() == contact.getId()) {
						entrySl.startAnimation(as2);
						randomNameView.setVisibility(View.VISIBLE);
						randomNameView.setText(ContactDialogs.formatFullName(contact));
						randomNameView.startAnimation(an4);
						break;
					}
				}
			}
		}
	}

	public List<List<Event>> getUndoHistory() {
		return undoHistory;
	}

	public void setUndoEnabled(boolean enabled) {
		// The alpha set here is also the enabled test that the undo click reads.
		if (enabled) {
			undoButton.setAlpha(1.0f);
		} else {
			undoButton.setAlpha(0.500f);
		}
	}

	public void setSelectionActionsEnabled(boolean enabled) {
		// This only dims or restores the buttons. Align and swap check the size of selectedSeats
		// themselves.
		if (enabled) {
			alignColumnButton.setAlpha(1.0f);
			alignRowButton.setAlpha(1.0f);
			swapButton.setAlpha(1.0f);
		} else {
			alignColumnButton.setAlpha(0.500f);
			alignRowButton.setAlpha(0.500f);
			swapButton.setAlpha(0.500f);
		}
	}

	private void setPaletteOpen(final boolean open, SeatLayout sl) {
		// Does nothing without a seat. Each direction runs only when the palette is not already in
		// that state, so repeated calls have no effect.
		if (sl != null) {
			Event sd = sl.getSeatData();
			View strokeView = sl.findViewById(2131559383);
			if (open && !isPaletteOpen()) {
				palettePanel.setVisibility(View.VISIBLE);
				palettePanel.startAnimation(anSlideUp);

				// The seat that opened the palette is marked and highlighted, the counters are
				// reloaded for its pupil, and the other seats are dimmed to 0.51 alpha.
				sd.setReminder(1);
				strokeView.setBackgroundColor(getResources().getColor(2131492924));
				reloadPaletteCounts();
				for (int i = 0; i < seatingPlan.getChildCount(); i++) {
					SeatLayout entrySl = (SeatLayout) seatingPlan.getChildAt(i);

					if (sl != entrySl) {
						entrySl.setAlpha(0.51f);
					}
				}
			}
			// Closing clears the marking on the given seat and restores full alpha on every seat.
			if (!open && isPaletteOpen()) {
				palettePanel.startAnimation(anSlideDown);

				palettePanel.setVisibility(View.GONE);

				sd.setReminder(-1);

				strokeView.setBackgroundColor(getResources().getColor(2131492925));
				for (int i = 0; i < seatingPlan.getChildCount(); i++) {
					((SeatLayout) seatingPlan.getChildAt(i)).setAlpha(1.0f);
				}
			}
		}
	}

	private boolean isPaletteOpen() {
		// The panel's visibility is the only record of whether the palette is open.
		return palettePanel.getVisibility() == View.VISIBLE;
	}
}
