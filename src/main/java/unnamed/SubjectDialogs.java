/*
 * Holds dialog flows for classes and subjects: drawing random pupils one by one, a chained
 * confirmation for deleting a class, a no-classes notice, and renaming a subject picked from a
 * list. Random picks remove pupils from the caller's list, so repeated "next" presses never show
 * the same pupil twice. Deleting runs through deleteClassAndRefresh, which waits for the row's
 * removal animation and then deletes the class and reloads the CacheUtil caches. Renaming edits
 * the subjects table in a transaction and then reloads Registry.sources and the subject
 * definitions.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import de.galralor.androclass_d.main.SubjectEditActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SubjectDialogs {


    public static List<Transaction2> pickRandomItems(int J, List<Transaction2> wc) {
        List<Transaction2> selectedList = new ArrayList<Transaction2>();
        // The picked items are removed from wc, so the caller's list shrinks. J must not exceed
        // wc.size(), because once wc is empty nextInt(0) throws IllegalArgumentException.
        if (wc.size() > 0) {
            // The same seed gives the same sequence of positions for the same list.
            long seed = LicenseConstants.timeIfMatch(32, 0, 0, 0);
            Random r = new Random(seed);
            for (int x = 0; x < J; x++) {
                int pos = r.nextInt(wc.size());
                Transaction2 te = wc.get(pos);
                selectedList.add(te);
                wc.remove(pos);
            }
        }
        return selectedList;
    }


    /**
     * Each pick shrinks pupils, so "next" keeps drawing from the pupils not yet shown. When pupils is
     * empty no dialog appears and the chain ends.
     */
    public static void showRandomPupilDialog(final Context context, final Database db, final List<Transaction2> pupils) {

        View dialogView = UiUtils.inflateView(context, R.layout.iconview_layout);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.clctitlepic);
        final List<Transaction2> selectedList = pickRandomItems(1, pupils);
        if (selectedList.size() > 0) {
            Transaction2 pupil = selectedList.get(0);
            // A non-empty getCheckNumber value is passed to ImageUtils.loadIntoView; an empty one
            // hides the image. A null value would throw on equals.
            if (!pupil.getCheckNumber().equals("")) {
                ImageUtils.loadIntoView(pupil.getCheckNumber(), iv, ImageUtils.thumbSize);
            } else {
                iv.setVisibility(View.GONE);
            }
            final AlertDialog pupilDialog = new AlertDialog.Builder(context).setTitle(R.string.lucky_title).setView(dialogView).setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showRandomPupilDialog(context, db, pupils);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // nothing
                }

            }).create();
            // Setting the title after create replaces the lucky_title title with the pupil's full
            // name.
            pupilDialog.setTitle(ContactDialogs.formatFullName(pupil));
            pupilDialog.show();
        }
    }

    public static void confirmDeleteClass(final Context context, final Database db, final long classId, final View rowView) {

        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.list_removal_animation);
        // setFillAfter keeps the row in its end-of-animation state until deleteClassAndRefresh
        // hides it.
        animation.setFillAfter(true);
        UiUtils.showDialog(context, R.string.sadditional, R.string.sthephasasda, null, null, R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // After the first confirmation, the positive button leads to a further dialog that
                // deletes the pupils and then the class. The negative button leads to an "are you
                // sure" dialog that deletes the class only.
                UiUtils.showDialog(context, R.string.wantToDeleteClass, R.string.wantToDeleteSD, null, null, R.drawable.ic_dialog_alert,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                UiUtils.showDialog(context, R.string.wantToDeleteClassPM, R.string.wantToDeleteClassPMSD, R.drawable.ic_dialog_alert,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // delete the pupils as well
                                                PupilClassTable.deletePupilsOfClass(db, classId);
                                                deleteClassAndRefresh(context, db, classId, rowView, animation);
                                            }
                                        }
                                );
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // delete the class only
                                UiUtils.showDialog(context, R.string.areYouSure, R.string.doDelete, R.drawable.ic_dialog_alert,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                deleteClassAndRefresh(context, db, classId, rowView, animation);
                                            }
                                        }
                                );
                            }
                        });

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }

        }
        );
    }

    /**
     * The database delete and cache reload wait until the removal animation ends. They are posted
     * to a Handler so they run after the animation callback returns. context must be an Activity that
     * also implements Refreshable, or the casts throw ClassCastException.
     */
    private static void deleteClassAndRefresh(final Context context, final Database db, final long classId, final View rowView, final Animation animation) {
        // The listener must be set before startAnimation, or the delete would never run.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        db.deleteClass(classId);
                        // The caches are reloaded only after deleteClass, so they no longer hold
                        // the removed class.
                        CacheUtil.initCaches((Activity) context, db);
                        CacheUtil.loadDefinitions(db);
                        CacheUtil.loadRelations(db);

                        rowView.setVisibility(View.GONE);
                        ((Refreshable) context).refresh();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        rowView.startAnimation(animation);
    }

    public static boolean hasClasses(Context context, Database db) {
        // Reads the in-memory Registry.sources list and not the database; the db argument is not
        // used. When the list is empty, a dialog points the user to room editing.
        boolean classesFound = Registry.sources.size() > 0;
        if (!classesFound) {
            UiUtils.showDialog(context, R.string.noRoomsFound2, R.string.editRoomsLink, null);
        }
        return classesFound;
    }

    public static void showNoDataMessage(Context context) {
        UiUtils.showDialog(context, R.string.encin, R.string.dato, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        });
    }


    // rename a subject picked from the list
    public static void renameSubject(final SubjectEditActivity activity, final Database db, final long classId) {
        try {
            final ItemFilterDialog subjectList = buildSubjectList(db, classId);
            subjectList.showSingleChoiceDialog(activity, R.string.pfsu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // The tapped index maps to the item at that position in the list from
                    // buildSubjectList, whose item id is the subject id.
                    CheckableItem item = subjectList.getItems().get(index);
                    final Price price = DbRecordLoader.findGradeById(db, item.getId());
                    ViewGroup editLayout = UiUtils.inflateGroup(activity, R.layout.two_lines_text_edit);
                    final EditText nameEdit = (EditText) editLayout.findViewById(R.id.twolinesTopEdit);
                    nameEdit.setText(price.getText());
                    DialogInterface.OnClickListener onSave = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String newName = nameEdit.getText().toString();
                            db.beginTransactionSql();
                            try {
                                // sqlEscapeString quotes the new name and escapes any quotes in
                                // it.
                                String sql = "update subjects set subject=" + DatabaseUtils.sqlEscapeString(newName) + " where _id=" + price.getId();
                                db.execSql(sql);
                            } catch (SQLException e) {
                                StorageUtil.logException("RS", e);
                            }
                            // The commit runs whether or not the update threw, since the catch
                            // only logs the exception.
                            db.commitTransactionSql();

                            // Registry.sources and the subject cache are reloaded so the lists
                            // show the new name.
                            Registry.sources = DbRecordLoader.loadAllWithDefault(activity, db);
                            CacheUtil.loadDefinitions(db);
                            activity.reloadSubjectList();
                        }
                    };
                    UiUtils.showDialog(activity, R.string.renameSubjectAutoPick, editLayout, onSave);
                }

            });
        } catch (Exception e) {
            // Any failure while building or showing the list is logged, and no dialog appears.
            StorageUtil.logException("ce rs", e);
        }
    }

    /**
     * Labels read "className/subjectName" in CodeNameComparator order. A subject whose getTime()
     * value does not resolve in Registry.findSource is left out.
     */
    public static ItemFilterDialog buildSubjectList(Database db, long classId) {
        ItemFilterDialog subjectList = new ItemFilterDialog();
        List<Price> subjects = DbRecordLoader.loadRecordsByParent(db, classId);
        // Sorting happens before the loop, so the labels keep CodeNameComparator order after
        // entries are skipped.
        Collections.sort(subjects, new CodeNameComparator());
        for (Price subject : subjects) {
            // show class name
            Track schoolClass = Registry.findSource(subject.getTime());
            if (schoolClass == null)
                continue;
            String className = schoolClass.getText();
            subjectList.addItem(className + "/" + subject.getText(), subject.getId(), false);
        }
        return subjectList;
    }

}
