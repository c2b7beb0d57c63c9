/*
 * Imports a separator-delimited text file of records into the database on a background thread. The
 * header row is matched against label texts to find the column index of each field, and every
 * later row is split into cells that fill one Transaction2 and three Contact objects. A row whose
 * address and city equal those of a cached record in one of its categories updates that record and
 * its contacts; any other row is saved as a new record with new contacts. Category names in a row
 * are looked up or created as Track rows and then linked to the record. The constructor opens the
 * database, onPreExecute shows a progress dialog, doInBackground runs importFile, and
 * onPostExecute passes the result to showResult, which reports back to the context as a
 * TaskCallback.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The String parameters given to execute are not read, progress values are string resource ids
 * that are shown as toasts, and the Boolean result tells whether the import ran to the end.
 */
public class ImportTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Created in the constructor from the same context, shown in onPreExecute and dismissed in
     * showResult, so every method that touches it runs on the UI thread.
     */
    private final ProgressDialog progressDialog;
    Context context;
    String filePath;
    /**
     * populateRecord compares the draft cell with elements 0 and 1 of this array to map it to 0 or
     * 1, so the array must hold at least two entries.
     */
    String[] boolLabels;
    /**
     * Passed to the Scanner as a charset name. An unknown name makes the Scanner constructor throw
     * inside the try, so importFile returns false.
     */
    String charset = null;
    /**
     * Used as the pattern for String.split, so it is read as a regular expression: a "," works as
     * typed, but characters such as "|" or "." carry regex meaning.
     */
    private String SEPARATOR = ",";

    /**
     * String resource id shown as the progress dialog's message in onPreExecute.
     */
    int messageResId;
    /**
     * Opened in the constructor, written by importFile on the worker thread and closed in
     * showResult together with the dismissal of the dialog.
     */
    Database db;

    /**
     * Must be called with a context that can show dialogs and has the app resources. The database
     * is opened here, before execute, so a task that is built but never run still holds an open
     * database.
     */
    public ImportTask(Context context, String filePath, int messageResId, String charset,
            String separator) {
        this.progressDialog = new ProgressDialog(context);
        // Loaded once so that populateRecord can compare the draft cell with the two labels for
        // every row without another resource lookup.
        boolLabels = context.getResources().getStringArray(R.array.boolean_labels);
        db = new Database(context);
        db.open();


        this.context = context;
        this.filePath = filePath;
        this.messageResId = messageResId;
        this.charset = charset;
        this.SEPARATOR = separator;
    }

    /**
     * Returns true only when the file exists, has a first line and every row was processed without
     * an exception. A missing file or an empty file sends a message id through publishProgress and
     * returns false. An exception is logged, any open transaction is rolled back, and false is
     * returned with no message of its own.
     */
    private boolean importFile() {
        File file = new File(filePath);
        if (file.exists()) {

            // Read the file content
            Scanner sc = null;
            try {
                // Both maps are keyed by the track's text. If two tracks share a text, the one
                // loaded later replaces the earlier one, and only its records are searched when
                // rows are matched.
                Map<String, List<Transaction2>> dbEntries = new HashMap<String, List<Transaction2>>();
                Map<String, Track> dbCategories = new HashMap<String, Track>();

                // The context is cast to Activity here. A context of another kind throws
                // ClassCastException, which the catch turns into a false result.
                List<Track> tracks = DbRecordLoader.loadAllWithDefault(
                        (Activity) context, db);

                for (Track track : tracks) {
                    // The records of each track are loaded once, before any row is read. Records
                    // inserted during this import are never added to dbEntries, so a later row in
                    // the same file does not match them.
                    List<Transaction2> entries =
                            DbRecordLoader.listCachedTasks(db,
                                    track.getId(), false, null, null);
                    dbEntries.put(track.getText(), entries);
                    dbCategories.put(track.getText(), track);
                }

                // The stream is only held by the Scanner. Closing the Scanner in the finally block
                // also closes this stream.
                FileInputStream inputStream = new FileInputStream(file);
                sc = new Scanner(inputStream, charset);

                // A file with no line at all takes the else branch, which reports a header error
                // instead of importing.
                if (sc.hasNextLine()) {

                    // Column headers of the record
                    String LABEL_CATEGORY = UiUtils.getText(context, 2131165478).toString();
                    String LABEL_CITY = UiUtils.getText(context, 2131166132).toString();
                    String LABEL_ADDRESS = UiUtils.getText(context, 2131165824).toString();
                    String LABEL_TITLE = UiUtils.getText(context, 2131165779).toString();
                    String LABEL_COUNTRY = UiUtils.getText(context, 2131165780).toString();
                    String LABEL_DRAFT = UiUtils.getText(context, 2131165776).toString();
                    String LABEL_DATE = UiUtils.getText(context, 2131165771).toString();
                    String LABEL_CURRENCY = UiUtils.getText(context, 2131165784).toString();
                    String LABEL_ORDER_ID = UiUtils.getText(context, 2131165782).toString();
                    String LABEL_PROOF = UiUtils.getText(context, 2131165777).toString();
                    String LABEL_BANK = UiUtils.getText(context, 2131165773).toString();
                    String LABEL_TAG = UiUtils.getText(context, 2131165775).toString();
                    String LABEL_DATE_EXPIRE = UiUtils.getText(context, 2131165778).toString();
                    String LABEL_DESCRIPTION = UiUtils.getText(context, 2131165774).toString();
                    String LABEL_SEQUENCE = UiUtils.getText(context, 2131165772).toString();
                    String LABEL_SYNC_STATUS = UiUtils.getText(context, 2131165783).toString();
                    String LABEL_NOTE = UiUtils.getText(context, 2131165770).toString();

                    // Column headers of the company contact
                    String LABEL_COMPANY_COMP = UiUtils.getText(context, 2131166076).toString();
                    String LABEL_COMPANY_EMAIL = UiUtils.getText(context, 2131166070).toString();
                    String LABEL_COMPANY_MOBILE = UiUtils.getText(context, 2131166072).toString();
                    String LABEL_COMPANY_NAME = UiUtils.getText(context, 2131166071).toString();
                    String LABEL_COMPANY_NICKNAME = UiUtils.getText(context, 2131166073).toString();
                    String LABEL_COMPANY_POSITION = UiUtils.getText(context, 2131166074).toString();
                    String LABEL_COMPANY_OFFICE = UiUtils.getText(context, 2131166075).toString();
                    String LABEL_COMPANY_ADDRESS = UiUtils.getText(context, 2131166077).toString();
                    String LABEL_COMPANY_COUNTRY = UiUtils.getText(context, 2131166078).toString();
                    String LABEL_COMPANY_CITY = UiUtils.getText(context, 2131166079).toString();
                    String LABEL_COMPANY_ZIP_CODE = UiUtils.getText(context, 2131166069).toString();

                    // Column headers of the destination contact
                    String LABEL_DESTINATION_COMP = UiUtils.getText(context, 2131166086).toString();
                    String LABEL_DESTINATION_EMAIL = UiUtils.getText(context, 2131166081).toString();
                    String LABEL_DESTINATION_MOBILE = UiUtils.getText(context, 2131166083).toString();
                    String LABEL_DESTINATION_NAME = UiUtils.getText(context, 2131166082).toString();
                    String LABEL_DESTINATION_NICKNAME = UiUtils.getText(context, 2131166084).toString();
                    String LABEL_DESTINATION_POSITION = UiUtils.getText(context, 2131166085).toString();
                    String LABEL_DESTINATION_ADDRESS = UiUtils.getText(context, 2131166087).toString();
                    String LABEL_DESTINATION_COUNTRY = UiUtils.getText(context, 2131166088).toString();
                    String LABEL_DESTINATION_CITY = UiUtils.getText(context, 2131166089).toString();
                    String LABEL_DESTINATION_ZIP_CODE = UiUtils.getText(context, 2131166080).toString();

                    // Column headers of the payment contact
                    String LABEL_PAYMENT_COMP = UiUtils.getText(context, 2131166096).toString();
                    String LABEL_PAYMENT_EMAIL = UiUtils.getText(context, 2131166091).toString();
                    String LABEL_PAYMENT_MOBILE = UiUtils.getText(context, 2131166093).toString();
                    String LABEL_PAYMENT_NAME = UiUtils.getText(context, 2131166092).toString();
                    String LABEL_PAYMENT_NICKNAME = UiUtils.getText(context, 2131166094).toString();
                    String LABEL_PAYMENT_POSITION = UiUtils.getText(context, 2131166095).toString();
                    String LABEL_PAYMENT_ADDRESS = UiUtils.getText(context, 2131166097).toString();
                    String LABEL_PAYMENT_COUNTRY = UiUtils.getText(context, 2131166098).toString();
                    String LABEL_PAYMENT_CITY = UiUtils.getText(context, 2131166099).toString();
                    String LABEL_PAYMENT_ZIP_CODE = UiUtils.getText(context, 2131166090).toString();

                    // -1 marks a column that the header does not contain. A field whose index
                    // stays -1 never matches a cell, so it keeps its "-" default in every row.
                    int labelCategory = -1, labelCity = -1, labelAddress = -1, labelTitle = -1,
                            labelCountry = -1, labelDraft = -1, labelDate = -1, labelCurrency = -1,
                            labelOrderId = -1, labelProof = -1, labelBank = -1, labelTag = -1,
                            labelDateExpire = -1, labelDesc = -1, labelSequence = -1,
                            labelSyncStatus = -1, labelNote = -1;
                    int labelCompanyComp = -1, labelCompanyEmail = -1, labelCompanyMobile = -1,
                            labelCompanyName = -1, labelCompanyNickName = -1,
                            labelCompanyPosition = -1, labelCompanyOffice = -1,
                            labelCompanyAddress = -1, labelCompanyCountry = -1,
                            labelCompanyCity = -1, labelCompanyZipCode = -1;
                    int labelDestinationComp = -1, labelDestinationEmail = -1,
                            labelDestinationMobile = -1, labelDestinationName = -1,
                            labelDestinationNickName = -1, labelDestinationPosition = -1,
                            labelDestinationAddress = -1, labelDestinationCountry = -1,
                            labelDestinationCity = -1, labelDestinationZipCode = -1;
                    int labelPaymentComp = -1, labelPaymentEmail = -1, labelPaymentMobile = -1,
                            labelPaymentName = -1, labelPaymentNickName = -1,
                            labelPaymentPosition = -1, labelPaymentAddress = -1,
                            labelPaymentCountry = -1, labelPaymentCity = -1,
                            labelPaymentZipCode = -1;

                    // The first line is read only once, here. Every later call to nextLine returns
                    // a data row.
                    String firstLine = sc.nextLine();
                    firstLine = new String(firstLine.getBytes(), "UTF-8");
                    // Double quotes are removed before the split, so a header cell "Title" in
                    // quotes becomes Title. A separator between quotes still splits the cell.
                    firstLine = firstLine.replace("\"", "");

                    // String.split drops trailing empty strings, so empty header cells at the end
                    // of the line add no indexes. Empty cells in the middle keep their positions,
                    // so the indexes still line up with the data rows.
                    String[] headerItems = firstLine.split(SEPARATOR);
                    for (int i = 0; i < headerItems.length; i++) {
                        String currentItem = headerItems[i];
                        // Up to three leading characters above 0x80 are removed from a header cell
                        // that has at least two characters. For example, a first cell that starts
                        // with the byte-order mark U+FEFF before its text is reduced to the text,
                        // so it can match its label.
                        if (currentItem.length() >= 2 && currentItem.charAt(0) > 0x80) {
                            currentItem = currentItem.substring(1, currentItem.length());
                        }
                        if (currentItem.length() >= 2 && currentItem.charAt(0) > 0x80) {
                            currentItem = currentItem.substring(1, currentItem.length());
                        }
                        if (currentItem.length() >= 2 && currentItem.charAt(0) > 0x80) {
                            currentItem = currentItem.substring(1, currentItem.length());
                        }
                        // After the stripping, a cell made of one character above 0x80 is set to
                        // empty, so it takes no part in the matching as that character.
                        if (currentItem.length() == 1 && currentItem.charAt(0) > 0x80) {
                            currentItem = "";
                        }
                        // Trimming comes after the stripping, so a header written as "a, Title"
                        // with a space after the separator still yields Title.
                        currentItem = currentItem.trim();
                        // Each index is set only while it is still -1, so the first column with a
                        // matching header wins and later duplicates of that header are ignored.
                        // One column can set several indexes when two labels resolve to the same
                        // text.
                        labelCategory =
                                labelCategory == -1
                                        && currentItem.equalsIgnoreCase(LABEL_CATEGORY) ? i
                                        : labelCategory;
                        labelCity =
                                labelCity == -1 && currentItem.equalsIgnoreCase(LABEL_CITY) ? i
                                        : labelCity;
                        labelAddress =
                                labelAddress == -1
                                        && currentItem.equalsIgnoreCase(LABEL_ADDRESS) ? i
                                        : labelAddress;
                        labelTitle =
                                labelTitle == -1 && currentItem.equalsIgnoreCase(LABEL_TITLE) ? i
                                        : labelTitle;
                        labelCountry =
                                labelCountry == -1
                                        && currentItem.equalsIgnoreCase(LABEL_COUNTRY) ? i
                                        : labelCountry;
                        labelDraft =
                                labelDraft == -1 && currentItem.equalsIgnoreCase(LABEL_DRAFT) ? i
                                        : labelDraft;
                        labelDate = labelDate == -1 && currentItem.equalsIgnoreCase(LABEL_DATE) ? i
                                : labelDate;
                        labelCurrency =
                                labelCurrency == -1
                                        && currentItem.equalsIgnoreCase(LABEL_CURRENCY) ? i
                                        : labelCurrency;
                        labelOrderId =
                                labelOrderId == -1
                                        && currentItem.equalsIgnoreCase(LABEL_ORDER_ID) ? i
                                        : labelOrderId;
                        labelProof =
                                labelProof == -1 && currentItem.equalsIgnoreCase(LABEL_PROOF) ? i
                                        : labelProof;
                        labelBank =
                                labelBank == -1 && currentItem.equalsIgnoreCase(LABEL_BANK) ? i
                                        : labelBank;
                        labelTag =
                                labelTag == -1 && currentItem.equalsIgnoreCase(LABEL_TAG) ? i
                                        : labelTag;
                        labelDateExpire =
                                labelDateExpire == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DATE_EXPIRE) ? i
                                        : labelDateExpire;
                        labelDesc =
                                labelDesc == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESCRIPTION) ? i
                                        : labelDesc;
                        labelSequence =
                                labelSequence == -1
                                        && currentItem.equalsIgnoreCase(LABEL_SEQUENCE) ? i
                                        : labelSequence;
                        labelSyncStatus =
                                labelSyncStatus == -1
                                        && currentItem.equalsIgnoreCase(LABEL_SYNC_STATUS) ? i
                                        : labelSyncStatus;
                        labelNote =
                                labelNote == -1 && currentItem.equalsIgnoreCase(LABEL_NOTE) ? i
                                        : labelNote;

                        // Company contact headers also match without the "1" suffix
                        labelCompanyComp =
                                labelCompanyComp == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_COMP) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_COMP.replace("1", ""))) ? i
                                        : labelCompanyComp;
                        labelCompanyEmail =
                                labelCompanyEmail == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_EMAIL) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_EMAIL.replace("1", ""))) ? i
                                        : labelCompanyEmail;
                        labelCompanyMobile =
                                labelCompanyMobile == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_MOBILE) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_MOBILE.replace("1", ""))) ? i
                                        : labelCompanyMobile;
                        labelCompanyName =
                                labelCompanyName == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_NAME) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_NAME.replace("1", ""))) ? i
                                        : labelCompanyName;
                        labelCompanyNickName =
                                labelCompanyNickName == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_NICKNAME) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_NICKNAME.replace("1", ""))) ? i
                                        : labelCompanyNickName;
                        labelCompanyPosition =
                                labelCompanyPosition == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_POSITION) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_POSITION.replace("1", ""))) ? i
                                        : labelCompanyPosition;
                        labelCompanyOffice =
                                labelCompanyOffice == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_OFFICE) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_OFFICE.replace("1", ""))) ? i
                                        : labelCompanyOffice;
                        labelCompanyAddress =
                                labelCompanyAddress == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_ADDRESS) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_ADDRESS.replace("1", ""))) ? i
                                        : labelCompanyAddress;
                        labelCompanyCountry =
                                labelCompanyCountry == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_COUNTRY) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_COUNTRY.replace("1", ""))) ? i
                                        : labelCompanyCountry;
                        labelCompanyCity =
                                labelCompanyCity == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_CITY) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_CITY.replace("1", ""))) ? i
                                        : labelCompanyCity;
                        labelCompanyZipCode =
                                labelCompanyZipCode == -1
                                        && (currentItem.equalsIgnoreCase(LABEL_COMPANY_ZIP_CODE) || currentItem
                                        .equalsIgnoreCase(LABEL_COMPANY_ZIP_CODE.replace("1", ""))) ? i
                                        : labelCompanyZipCode;

                        // Destination and payment headers must equal their labels exactly,
                        // ignoring case. Unlike the company headers, they have no variant with "1"
                        // removed.
                        labelDestinationComp =
                                labelDestinationComp == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_COMP) ? i
                                        : labelDestinationComp;
                        labelDestinationEmail =
                                labelDestinationEmail == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_EMAIL) ? i
                                        : labelDestinationEmail;
                        labelDestinationMobile =
                                labelDestinationMobile == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_MOBILE) ? i
                                        : labelDestinationMobile;
                        labelDestinationName =
                                labelDestinationName == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_NAME) ? i
                                        : labelDestinationName;
                        labelDestinationNickName =
                                labelDestinationNickName == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_NICKNAME) ? i
                                        : labelDestinationNickName;
                        labelDestinationPosition =
                                labelDestinationPosition == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_POSITION) ? i
                                        : labelDestinationPosition;
                        labelDestinationAddress =
                                labelDestinationAddress == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_ADDRESS) ? i
                                        : labelDestinationAddress;
                        labelDestinationCountry =
                                labelDestinationCountry == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_COUNTRY) ? i
                                        : labelDestinationCountry;
                        labelDestinationCity =
                                labelDestinationCity == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_CITY) ? i
                                        : labelDestinationCity;
                        labelDestinationZipCode =
                                labelDestinationZipCode == -1
                                        && currentItem.equalsIgnoreCase(LABEL_DESTINATION_ZIP_CODE) ? i
                                        : labelDestinationZipCode;

                        labelPaymentComp =
                                labelPaymentComp == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_COMP) ? i
                                        : labelPaymentComp;
                        labelPaymentEmail =
                                labelPaymentEmail == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_EMAIL) ? i
                                        : labelPaymentEmail;
                        labelPaymentMobile =
                                labelPaymentMobile == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_MOBILE) ? i
                                        : labelPaymentMobile;
                        labelPaymentName =
                                labelPaymentName == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_NAME) ? i
                                        : labelPaymentName;
                        labelPaymentNickName =
                                labelPaymentNickName == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_NICKNAME) ? i
                                        : labelPaymentNickName;
                        labelPaymentPosition =
                                labelPaymentPosition == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_POSITION) ? i
                                        : labelPaymentPosition;
                        labelPaymentAddress =
                                labelPaymentAddress == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_ADDRESS) ? i
                                        : labelPaymentAddress;
                        labelPaymentCountry =
                                labelPaymentCountry == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_COUNTRY) ? i
                                        : labelPaymentCountry;
                        labelPaymentCity =
                                labelPaymentCity == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_CITY) ? i
                                        : labelPaymentCity;
                        labelPaymentZipCode =
                                labelPaymentZipCode == -1
                                        && currentItem.equalsIgnoreCase(LABEL_PAYMENT_ZIP_CODE) ? i
                                        : labelPaymentZipCode;
                    }


                    // All rows are written between one begin and one commit. An exception jumps to
                    // the catch, which logs it and rolls the rows back.
                    db.beginTransactionSql();
                    int rowIndex = 0;
                    while (sc.hasNextLine()) {
                        rowIndex++;

                        String nextLine = sc.nextLine();
                        nextLine = new String(nextLine.getBytes("UTF-8"), "UTF-8");
                        // Quotes are removed from the whole row before splitting, so splitting
                        // does not treat quoted text in any special way. A value that contains the
                        // separator inside quotes becomes two cells.
                        nextLine = nextLine.replace("\"", "");

                        String[] items = nextLine.split(SEPARATOR);
                        // "-" is the marker that populateRecord and populateDetail read as "no
                        // value" and skip. A field whose column is missing therefore leaves the
                        // target untouched, and so does a cell that holds exactly "-".
                        String category = "-", city = "-", address = "-", title = "-",
                                country = "-", draft = "-", date = "-", currency = "-",
                                orderId = "-", proof = "-", bank = "-", tag = "-",
                                dateExpire = "-", description = "-", sequence = "-",
                                syncStatus = "-", note = "-";
                        String companyComp = "-", companyEmail = "-", companyMobile = "-",
                                companyName = "-", companyNickName = "-", companyPosition = "-",
                                companyOffice = "-", companyAddress = "-", companyCountry = "-",
                                companyCity = "-", companyZipCode = "-";
                        String destinationComp = "-", destinationEmail = "-",
                                destinationMobile = "-", destinationName = "-",
                                destinationNickName = "-", destinationPosition = "-",
                                destinationAddress = "-", destinationCountry = "-",
                                destinationCity = "-", destinationZipCode = "-";
                        String paymentComp = "-", paymentEmail = "-", paymentMobile = "-",
                                paymentName = "-", paymentNickName = "-", paymentPosition = "-",
                                paymentAddress = "-", paymentCountry = "-", paymentCity = "-",
                                paymentZipCode = "-";

                        // Rows with fewer than three cells are skipped without writing anything. A
                        // blank line splits into one empty cell, so it is skipped too.
                        if (items.length < 3) {
                            continue;
                        }
                        // Each cell is given to every field whose header index equals its
                        // position. Cells beyond the last known column, and cells under headers
                        // that matched no label, are ignored.
                        for (int j = 0; j < items.length; j++) {
                            String currentItem = items[j];
                            currentItem = currentItem.replace("\"", "");
                            // Data cells lose only one leading character, and only one above 255,
                            // which is a narrower rule than the three characters above 0x80
                            // removed from header cells. A cell with a leading U+FEFF is cleaned,
                            // but Latin-1 letters such as é stay.
                            if (currentItem.length() >= 2 && currentItem.charAt(0) > 255) {
                                currentItem = currentItem.substring(1, currentItem.length());
                            }
                            if (currentItem.length() == 1 && currentItem.charAt(0) > 255) {
                                currentItem = "";
                            }

                            category = labelCategory == j ? currentItem : category;
                            city = labelCity == j ? currentItem : city;
                            address = labelAddress == j ? currentItem : address;
                            title = labelTitle == j ? currentItem : title;
                            country = labelCountry == j ? currentItem : country;
                            draft = labelDraft == j ? currentItem : draft;
                            date = labelDate == j ? currentItem : date;
                            currency = labelCurrency == j ? currentItem : currency;
                            orderId = labelOrderId == j ? currentItem : orderId;
                            // Only the proof cell is trimmed. Every other value keeps its
                            // surrounding spaces, so a city cell " Paris" does not equal a stored
                            // "Paris" in findRecord.
                            proof = labelProof == j ? currentItem.trim() : proof;
                            bank = labelBank == j ? currentItem : bank;
                            tag = labelTag == j ? currentItem : tag;
                            dateExpire = labelDateExpire == j ? currentItem : dateExpire;
                            description = labelDesc == j ? currentItem : description;
                            sequence = labelSequence == j ? currentItem : sequence;
                            syncStatus = labelSyncStatus == j ? currentItem : syncStatus;
                            note = labelNote == j ? currentItem : note;

                            companyComp = labelCompanyComp == j ? currentItem : companyComp;
                            companyEmail = labelCompanyEmail == j ? currentItem : companyEmail;
                            companyMobile = labelCompanyMobile == j ? currentItem : companyMobile;
                            companyName = labelCompanyName == j ? currentItem : companyName;
                            companyNickName =
                                    labelCompanyNickName == j ? currentItem : companyNickName;
                            companyPosition =
                                    labelCompanyPosition == j ? currentItem : companyPosition;
                            companyOffice = labelCompanyOffice == j ? currentItem : companyOffice;
                            companyAddress =
                                    labelCompanyAddress == j ? currentItem : companyAddress;
                            companyCountry =
                                    labelCompanyCountry == j ? currentItem : companyCountry;
                            companyCity = labelCompanyCity == j ? currentItem : companyCity;
                            companyZipCode =
                                    labelCompanyZipCode == j ? currentItem : companyZipCode;

                            destinationComp =
                                    labelDestinationComp == j ? currentItem : destinationComp;
                            destinationEmail =
                                    labelDestinationEmail == j ? currentItem : destinationEmail;
                            destinationMobile =
                                    labelDestinationMobile == j ? currentItem : destinationMobile;
                            destinationName =
                                    labelDestinationName == j ? currentItem : destinationName;
                            destinationNickName =
                                    labelDestinationNickName == j ? currentItem : destinationNickName;
                            destinationPosition =
                                    labelDestinationPosition == j ? currentItem : destinationPosition;
                            destinationAddress =
                                    labelDestinationAddress == j ? currentItem : destinationAddress;
                            destinationCountry =
                                    labelDestinationCountry == j ? currentItem : destinationCountry;
                            destinationCity =
                                    labelDestinationCity == j ? currentItem : destinationCity;
                            destinationZipCode =
                                    labelDestinationZipCode == j ? currentItem : destinationZipCode;

                            paymentComp = labelPaymentComp == j ? currentItem : paymentComp;
                            paymentEmail = labelPaymentEmail == j ? currentItem : paymentEmail;
                            paymentMobile = labelPaymentMobile == j ? currentItem : paymentMobile;
                            paymentName = labelPaymentName == j ? currentItem : paymentName;
                            paymentNickName =
                                    labelPaymentNickName == j ? currentItem : paymentNickName;
                            paymentPosition =
                                    labelPaymentPosition == j ? currentItem : paymentPosition;
                            paymentAddress =
                                    labelPaymentAddress == j ? currentItem : paymentAddress;
                            paymentCountry =
                                    labelPaymentCountry == j ? currentItem : paymentCountry;
                            paymentCity = labelPaymentCity == j ? currentItem : paymentCity;
                            paymentZipCode =
                                    labelPaymentZipCode == j ? currentItem : paymentZipCode;
                        }

                        // A fresh record and three fresh contacts are built for every row. They
                        // are filled before the matching step, but they are saved only when no
                        // existing record matches.
                        Transaction2 taskCached = new Transaction2();

                        Contact contactCompany = new Contact();
                        Contact contactDestination = new Contact();
                        Contact contactPayment = new Contact();

                        // Category and proof are not passed to populateRecord. Category is split
                        // into track names and proof is copied as media further down.
                        populateRecord(city, address, title, country, draft, date, currency, orderId,
                                bank, tag, dateExpire, description, sequence, syncStatus, note, taskCached);


                        populateDetail(companyComp, companyEmail, companyMobile, companyName, companyNickName, companyPosition, companyOffice, companyAddress, companyCountry, companyCity, companyZipCode, contactCompany);
                        // Destination and payment pass "" where company passes its office cell.
                        // Because "" is not "-", populateDetail still calls setWebsite on these
                        // contacts, with an empty value.
                        populateDetail(destinationComp, destinationEmail, destinationMobile, destinationName, destinationNickName, destinationPosition, "", destinationAddress, destinationCountry, destinationCity, destinationZipCode, contactDestination);
                        populateDetail(paymentComp, paymentEmail, paymentMobile, paymentName, paymentNickName, paymentPosition, "", paymentAddress, paymentCountry, paymentCity, paymentZipCode, contactPayment);



                        // Filled with one track id per name, and an id appears twice if a name
                        // appears twice in the cell.
                        List<Long> trackIds = new ArrayList<Long>();
                        List<String> allNames = splitNames(category);
                        for (String cachedName : allNames) {
                            // A name not yet known is saved as a new track, and its Track is put
                            // into dbCategories. A later row that uses the same name then reuses
                            // this id instead of creating a second track with the same text.
                            if (!dbCategories.containsKey(cachedName)) {
                                long trackId =
                                        db.saveClass(-1, cachedName, DateUtils2.formatYear(new Date()),
                                                "", 0f, 0, 0,
                                                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                                "", -1, -1);
                                // trackIds follows the order of the names in the cell. Its first
                                // entry becomes the record's year below.
                                trackIds.add(trackId);

                                Track track = new Track();
                                track.setId(trackId);
                                track.setText(cachedName);
                                dbCategories.put(cachedName, track);
                            } else {
                                trackIds.add(dbCategories.get(cachedName).getId());
                            }
                        }

                        boolean isMatched = false;
                        // Records are matched on address and city only, using the row's raw cell
                        // values, so a row whose address and city columns are both missing
                        // compares "-" with the stored values.
                        Transaction2 matched =
                                findRecord(city, address, allNames, dbEntries);
                        if (matched != null) {

                            // Stored contacts are read back first, so fields whose cells are "-"
                            // keep their saved values when the row's cells are applied on top of
                            // them. An id of 0 or below means no stored contact, and the contact
                            // built from the row is used instead.
                            if (matched.getContactComp() > 0) {
                                Cursor cursor1 =
                                        db.queryPersonById(matched.getContactComp());
                                contactCompany =
                                        DbRecordLoader.readContact(cursor1);
                                // Each cursor is closed right after readContact has read it,
                                // before the next query runs.
                                cursor1.close();
                            }

                            if (matched.getContactDestination() > 0) {

                                Cursor cursor2 =
                                        db.queryPersonById(matched.getContactDestination());
                                contactDestination =
                                        DbRecordLoader.readContact(cursor2);
                                cursor2.close();
                            }

                            if (matched.getContactPayment() > 0) {
                                Cursor cursor3 =
                                        db.queryPersonById(matched.getContactPayment());
                                contactPayment =
                                        DbRecordLoader.readContact(cursor3);
                                cursor3.close();
                            }


                            // Applied to the matched record, this overwrites only the fields whose
                            // cells are not "-", which lets a file with a few columns update
                            // records without clearing their other values.
                            populateRecord(city, address, title, country, draft, date, currency, orderId,
                                    bank, tag, dateExpire, description, sequence, syncStatus, note, matched);

                            populateDetail(companyComp, companyEmail, companyMobile, companyName, companyNickName, companyPosition, companyOffice, companyAddress, companyCountry, companyCity, companyZipCode, contactCompany);
                            // The stored contact id is set again before the save, because the
                            // contact built from the row does not carry it. The id that
                            // saveContact returns is then written back to the record below.
                            contactCompany.setId(matched.getContactComp());
                            long compId =
                                    DbRecordLoader.saveContact(db, contactCompany);

                            populateDetail(destinationComp, destinationEmail, destinationMobile, destinationName, destinationNickName, destinationPosition, "", destinationAddress, destinationCountry, destinationCity, destinationZipCode, contactDestination);
                            contactDestination.setId(matched.getContactDestination());
                            long destinationId =
                                    DbRecordLoader.saveContact(db, contactDestination);

                            populateDetail(paymentComp, paymentEmail, paymentMobile, paymentName, paymentNickName, paymentPosition, "", paymentAddress, paymentCountry, paymentCity, paymentZipCode, contactPayment);


                            contactPayment.setId(matched.getContactPayment());
                            long paymentId =
                                    DbRecordLoader.saveContact(db, contactPayment);


                            matched.setContactComp(compId);
                            matched.setContactDestination(destinationId);
                            matched.setContactPayment(paymentId);


                            // The year is the first track id only when the matched record's mode
                            // is empty. For example, with names "A  B" the list holds the ids of A
                            // and B, so an empty mode gives the id of A, while a non-empty mode
                            // gives -1 even though the row has categories.
                            if (trackIds.size() > 0 && matched.getMode().length() == 0) {
                                matched.setYear(trackIds.get(0));
                            } else {
                                matched.setYear(-1);
                            }
                            matched.setId(matched.getId());



                            // A proof path without ".etf" is copied through
                            // ImageUtils.copyImageToCache. Only when the copy returns a non-empty
                            // path is the old media deleted and replaced, so an empty result keeps
                            // the existing media. A value that contains ".etf" is stored as
                            // written, without a copy.
                            if (!proof.equals("") && !proof.equals("-") && !proof
                                    .contains(".etf")) {


                                String proofTmp = ImageUtils.copyImageToCache(proof);
                                if (!proofTmp.equals("")) {
                                    ImageUtils.deleteImage(matched.getMediaUnk());
                                    matched.setMediaUnk(proofTmp);
                                }
                            } else if (proof.contains(".etf")) {
                                matched.setMediaUnk(proof);
                            }

                            // The record is saved first and linked afterwards, so linkEntries
                            // receives the record's own id.
                            DbRecordLoader.saveTask(db, matched);
                            linkEntries(trackIds, matched.getId());
                            isMatched = true;

                        }

                        if (!isMatched) {

                            // All three contacts are saved for a new record even when every one of
                            // their cells is "-", so each imported row creates three contact rows.
                            long compId =
                                    DbRecordLoader.saveContact(db, contactCompany);
                            long destinationId =
                                    DbRecordLoader.saveContact(db, contactDestination);
                            long paymentId =
                                    DbRecordLoader.saveContact(db, contactPayment);

                            taskCached.setContactComp(compId);

                            taskCached.setContactDestination(destinationId);
                            taskCached.setContactPayment(paymentId);

                            // Unlike in the matched branch, the mode is not checked here, so any
                            // row with at least one category name sets the year to the first track
                            // id.
                            if (trackIds.size() > 0) {
                                taskCached.setYear(trackIds.get(0));
                            } else {
                                taskCached.setYear(-1);
                            }



                            // The ".etf" check is not applied here. Every proof value other than
                            // "" and "-" goes through copyImageToCache, and its result is stored
                            // even when it is empty.
                            if (!proof.equals("") && !proof.equals("-")) {
                                String proofTmp = ImageUtils.copyImageToCache(proof);
                                taskCached.setMediaUnk(proofTmp);
                            }

                            // The id that saveTask returns is the only link between the new record
                            // and its tracks, because taskCached is not reread.
                            long taskId =
                                    DbRecordLoader.saveTask(db, taskCached);

                            linkEntries(trackIds, taskId);
                        }
                    }
                    // The commit follows the last row, so nothing is stored unless the whole file
                    // runs through without an exception.
                    db.commitTransactionSql();
                } else {
                    // The message id goes to onProgressUpdate on the UI thread as a toast. The
                    // false result then makes showResult show the generic failure toast as well.
                    publishProgress(R.string.error_header_import);
                    sc.close();
                    if (sc != null) {
                        sc.close();
                        sc = null;
                    }
                    return false;
                }

            } catch (Exception e) {
                // The exception is logged but no message is published, so the user sees only the
                // import failure toast from showResult.
                StorageUtil.logException("AC Imp", e);
                // The check matters because an exception can occur before beginTransactionSql, for
                // example while opening the file or reading the header. No transaction is open
                // then, and a ROLLBACK is not issued.
                if (db.database.inTransaction()) {
                    db.database.execSQL("ROLLBACK;");
                }
                return false;
            } finally {
                if (sc != null) {
                    sc.close();
                    sc = null;
                }
            }

        } else {
            // No Scanner or stream has been opened on this path, and the missing-file message
            // reaches the user through onProgressUpdate.
            publishProgress(R.string.error_doc_file_not_found);
            return false;
        }
        return true;
    }

    /**
     * Writes one link row for each track id, in list order, between that track and the record. An
     * empty list writes nothing, and a duplicated id writes its link twice.
     */
    private void linkEntries(List<Long> trackIds, long taskId) {
        for (Long trackId : trackIds) {
            PupilClassTable.savePupilClass(db.database, -1,
                                           taskId,
                                           trackId);
        }

    }

    /**
     * Names are separated by exactly two spaces. "Work  Home" gives Work and Home, a single space
     * keeps "Work Home" as one name, and three spaces give "A" and " B" with a leading space. The
     * default "-" becomes the single name "-", so it goes through the same lookup and creation as
     * any other name.
     */
    private List<String> splitNames(String s) {
        String replaced = s.trim();
        return Arrays.asList(replaced.split("  "));
    }

    /**
     * Searches the cached records of the row's categories in name order and returns the first one
     * whose address and city both equal the given values, ignoring case. Returns null when no
     * record matches.
     */
    private Transaction2 findRecord(String city, String address,
            List<String> categoryNames, Map<String, List<Transaction2>> records) {

        for (String name : categoryNames) {
            List<Transaction2> dbEntries = records.get(name);

            if (dbEntries == null) {
                break;
            }

            for (Transaction2 taskCached : dbEntries) {

                boolean addressMatches = taskCached.getAddress().equalsIgnoreCase(address);
                boolean cityMatches = taskCached.getCity().equalsIgnoreCase(city);

                if (addressMatches && cityMatches) {
                    return taskCached;
                }

            }
        }

        return null;
    }

    /**
     * Copies each cell that is not "-" into the record through its setter, and leaves the stored
     * value of every other field as it is. The same method fills new and matched records, so both
     * paths apply the cells in one way.
     */
    private void populateRecord(String city, String address,
            String title, String country,
            String draft, String date,
            String currency, String orderId,
            String bank, String tag,
            String dateExpire, String description,
            String sequence, String syncStatus,
            String note, Transaction2 task) {
        if (!address.equals("-")) {
            task.setAddress(address);
        }
        if (!city.equals("-")) {
            task.setCity(city);
        }

        // The parsed date is clamped: any value that DateUtils2 reports as far in the future is
        // replaced by its single far-future date before being stored with setMemo.
        if (!date.equals("-")) {
            Date dateParsed = DateUtils2.parseDate(date);
            if (DateUtils2.isFarFuture(dateParsed)) {
                dateParsed = DateUtils2.getFarFuture();
            }
            task.setMemo(dateParsed);
        }

        // A draft cell equal, ignoring case, to the first label stores 0, and one equal to the
        // second stores 1. Any other value goes through parseIntOr with -1, so "7" is expected to
        // store 7. The inner "-" checks matter only if a label itself is "-".
        if (draft.equalsIgnoreCase((boolLabels[0]))) {
            if (!draft.equals("-")) {
                task.setDraft(0);
            }
        } else if (draft.equalsIgnoreCase(boolLabels[1])) {
            if (!draft.equals("-")) {
                task.setDraft(1);
            }
        } else {
            if (!draft.equals("-")) {
                int num = DbRecordLoader.parseIntOr(draft, -1);
                task.setDraft(num);
            }
        }

        if (!title.equals("-")) {
            task.setTitle(title);
        }
        if (!country.equals("-")) {
            task.setCountry(country);
        }

        if (!currency.equals("-")) {
            task.setCurrency(currency);
        }

        if (!orderId.equals("-")) {

            // orderId passes 0 to parseIntOr, while draft, sequence and syncStatus pass -1.
            int parsedOrderId = DbRecordLoader.parseIntOr(orderId, 0);
            task.setOrderId(parsedOrderId);
        }

        if (!bank.equals("-")) {
            task.setBank(bank);
        }

        if (!tag.equals("-")) {
            task.setTag(tag);
        }

        if (!dateExpire.equals("-")) {
            task.setDateExpire(dateExpire);
        }

        if (!description.equals("-")) {
            task.setDescription(description);
        }

        if (!sequence.equals("-")) {
            int parsedSequence = DbRecordLoader.parseIntOr(sequence, -1);
            task.setSequence(parsedSequence);
        }

        if (!syncStatus.equals("-")) {
            int parsedSyncStatus = DbRecordLoader.parseIntOr(syncStatus, -1);
            task.setSyncStatus(parsedSyncStatus);
        }

        if (!note.equals("-")) {
            task.setNote(note);
        }
    }

    /**
     * Maps the cells to Contact setters, writing only those that are not "-". Some names differ
     * between cell and setter: mobile goes to setPhone, position to setJobTitle, zipCode to
     * setState and office to setWebsite.
     */
    private void populateDetail(String company, String email, String mobile,
            String name, String nickname, String position, String office, String address,
            String country, String city, String zipCode, Contact contact) {

        if (!name.equals("-")) {
            contact.setName(name);
        }
        if (!email.equals("-")) {
            contact.setEmail(email);
        }
        if (!company.equals("-")) {
            contact.setCompany(company);
        }
        if (!mobile.equals("-")) {
            contact.setPhone(mobile);
        }

        if (!address.equals("-")) {
            contact.setAddress(address);
        }

        if (!position.equals("-")) {
            contact.setJobTitle(position);
        }

        if (!nickname.equals("-")) {
            contact.setNickname(nickname);
        }
        if (!city.equals("-")) {
            contact.setCity(city);
        }
        if (!zipCode.equals("-")) {
            contact.setState(zipCode);
        }
        if (!country.equals("-")) {
            contact.setCountry(country);
        }

        if (!office.equals("-")) {
            contact.setWebsite(office);
        }

    }

    /**
     * Runs on the UI thread before doInBackground starts, so the dialog is on screen while the
     * file is read.
     */
    @Override
    protected void onPreExecute() {
        this.progressDialog.setMessage(UiUtils.getText(context, messageResId));
        this.progressDialog.show();
    }

    /**
     * The varargs are not used, because the file path comes from the constructor. importFile runs
     * here on the worker thread, and its publishProgress calls are delivered to onProgressUpdate
     * on the UI thread.
     */
    @Override
    protected Boolean doInBackground(final String... args) {
        // An empty or missing file or an error while importing gives false, and showResult then
        // reports the failure.
        return importFile();
    }

    /** Shows a message that importFile hands over from the background thread. */
    @Override
    protected void onProgressUpdate(Integer... messageIds) {
        // Only the first value is read, because importFile always publishes a single message id at
        // a time.
        Toast.makeText(context, messageIds[0], Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Runs on the UI thread with the value that doInBackground returned.
        showResult(success);
    }

    /**
     * The context must implement TaskCallback, since it is cast for both outcomes. A cancelled
     * task skips everything here, including the dismissal of the dialog and the closing of the
     * database.
     */
    protected void showResult(Boolean success) {
        if (!isCancelled()) {
            // The database is closed inside this check, so it is closed together with the
            // dismissal of the dialog.
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.db.close();
            }

            // The second argument to onTaskFinished is 0 in both branches, so the callback can
            // tell the outcomes apart only by the boolean.
            if (success) {
                Toast.makeText(context, R.string.import_success, Toast.LENGTH_SHORT).show();
                ((TaskCallback) context).onTaskFinished(true, 0);
            } else {
                Toast.makeText(context, R.string.import_failed, Toast.LENGTH_SHORT).show();
                ((TaskCallback) context).onTaskFinished(false, 0);
            }
        }
    }
}
