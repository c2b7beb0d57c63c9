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


    /**
     * Picked items are removed from the caller's list, so repeated calls never return the same
     * item twice. J must not exceed wc.size(): once the list is empty, nextInt(0) throws
     * IllegalArgumentException. An empty list on entry returns an empty result.
     */
    public static List<Transaction2> pickRandomItems(int J, List<Transaction2> wc) {
        List<Transaction2> selectedList = new ArrayList<Transaction2>();
        if (wc.size() > 0) {
            // Random gives the same sequence for the same seed, so the picks follow whatever
            // timeIfMatch returns.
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
     * Each pick shrinks wc, so "next" keeps drawing from the pupils not yet shown. When wc is
     * empty no dialog appears and the chain ends.
     */
    public static void showRandomPupilDialog(final Context context, final Database db, final List<Transaction2> wc) {

        View x0 = UiUtils.inflateView(context, R.layout.iconview_layout);
        ImageView iv = (ImageView) x0.findViewById(R.id.clctitlepic);
        final List<Transaction2> selectedList = pickRandomItems(1, wc);
        if (selectedList.size() > 0) {
            Transaction2 l = selectedList.get(0);
            // getCheckNumber() must not be null here. An empty value hides the image.
            if (!l.getCheckNumber().equals("")) {
                ImageUtils.loadIntoView(l.getCheckNumber(), iv, ImageUtils.thumbSize);
            } else {
                iv.setVisibility(View.GONE);
            }
            final AlertDialog ad1 = new AlertDialog.Builder(context).setTitle(R.string.lucky_title).setView(x0).setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showRandomPupilDialog(context, db, wc);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // nothing
                }

            }).create();
            // This replaces the title given to the builder with the pupil's full name.
            ad1.setTitle(ContactDialogs.formatFullName(l));
            ad1.show();
        }
    }

    /**
     * This uses up to three confirmations. Accepting the first opens a second dialog. Its positive
     * button leads, after another confirmation, to deleting the pupils and then the class. Its
     * negative button leads, after confirmation, to deleting only the class.
     */
    public static void confirmDeleteClass(final Context D, final Database lb, final long cid, final View dd) {

        final Animation animation = AnimationUtils.loadAnimation(D, R.anim.list_removal_animation);
        // fillAfter keeps the row in its end state until it is hidden after the delete.
        animation.setFillAfter(true);
        UiUtils.showDialog(D, R.string.sadditional, R.string.sthephasasda, null, null, R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                UiUtils.showDialog(D, R.string.wantToDeleteClass, R.string.wantToDeleteSD, null, null, R.drawable.ic_dialog_alert,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                UiUtils.showDialog(D, R.string.wantToDeleteClassPM, R.string.wantToDeleteClassPMSD, R.drawable.ic_dialog_alert,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // delete the pupils as well
                                                PupilClassTable.deletePupilsOfClass(lb, cid);
                                                deleteClassAndRefresh(D, lb, cid, dd, animation);
                                            }
                                        }
                                );
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // delete the class only
                                UiUtils.showDialog(D, R.string.areYouSure, R.string.doDelete, R.drawable.ic_dialog_alert,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                deleteClassAndRefresh(D, lb, cid, dd, animation);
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
     * to a Handler so they run after the animation callback returns. D must be an Activity that
     * also implements Refreshable, or the casts throw ClassCastException.
     */
    private static void deleteClassAndRefresh(final Context D, final Database lb, final long cid, final View dd, final Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        lb.deleteClass(cid);
                        // Caches are rebuilt after the delete so they no longer hold the removed
                        // class.
                        CacheUtil.initCaches((Activity) D, lb);
                        CacheUtil.loadDefinitions(lb);
                        CacheUtil.loadRelations(lb);

                        dd.setVisibility(View.GONE);
                        ((Refreshable) D).refresh();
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
        dd.startAnimation(animation);
    }

    public static boolean hasClasses(Context cx, Database db) {
        // This checks the in-memory Registry.sources, not the database. The hint dialog is shown
        // only when it is empty.
        boolean m = Registry.sources.size() > 0;
        if (!m) {
            UiUtils.showDialog(cx, R.string.noRoomsFound2, R.string.editRoomsLink, null);
        }
        return m;
    }

    public static void showNoDataMessage(Context lc) {
        UiUtils.showDialog(lc, R.string.encin, R.string.dato, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // nothing
            }
        });
    }


    // rename a subject picked from the list
    public static void renameSubject(final SubjectEditActivity x, final Database db, final long ci) {
        // Any exception while building or showing the list is logged and the rename is dropped.
        try {
            final ItemFilterDialog parentcb = buildSubjectList(db, ci);
            parentcb.showSingleChoiceDialog(x, R.string.pfsu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    CheckableItem sv = parentcb.getItems().get(index);
                    final Price price = DbRecordLoader.findGradeById(db, sv.getId());
                    ViewGroup xx = UiUtils.inflateGroup(x, R.layout.two_lines_text_edit);
                    final EditText ett = (EditText) xx.findViewById(R.id.twolinesTopEdit);
                    ett.setText(price.getText());
                    DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String newtext = ett.getText().toString();
                            db.beginTransactionSql();
                            try {
                                // sqlEscapeString quotes and escapes the user text. The id is
                                // numeric. Empty text is written as an empty subject name.
                                String qu = "update subjects set subject=" + DatabaseUtils.sqlEscapeString(newtext) + " where _id=" + price.getId();
                                db.execSql(qu);
                            } catch (SQLException e) {
                                StorageUtil.logException("RS", e);
                            }
                            db.commitTransactionSql();

                            // Registry.sources and the subject cache are reloaded so the lists
                            // show the new name.
                            Registry.sources = DbRecordLoader.loadAllWithDefault(x, db);
                            CacheUtil.loadDefinitions(db);
                            x.reloadSubjectList();
                        }
                    };
                    UiUtils.showDialog(x, R.string.renameSubjectAutoPick, xx, o);
                }

            });
        } catch (Exception ie) {
            StorageUtil.logException("ce rs", ie);
        }
    }

    /**
     * Labels read "className/subjectName" in CodeNameComparator order. A subject whose getTime()
     * value does not resolve in Registry.findSource is left out.
     */
    public static ItemFilterDialog buildSubjectList(Database db, long classId) {
        ItemFilterDialog parentcb = new ItemFilterDialog();
        List<Price> vt = DbRecordLoader.loadRecordsByParent(db, classId);
        Collections.sort(vt, new CodeNameComparator());
        for (Price df : vt) {
            // show class name
            Track dde = Registry.findSource(df.getTime());
            if (dde == null)
                continue;
            String clesan = dde.getText();
            parentcb.addItem(clesan + "/" + df.getText(), df.getId(), false);
        }
        return parentcb;
    }

}
