/*
 * Opens mail apps through Android intents, each passed to the system chooser: a mailto link for
 * plain text, a send intent carrying a file attachment, and a send intent with To, Cc and Bcc
 * lists. A list dialog helper forwards the user's selection to the caller's listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import de.galralor.androclass_d.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class EmailIntents {

	/**
	 * An empty recipient shows an error dialog instead of sending; a null subject or text becomes
	 * empty.
	 */
	public static void sendEmail(Context context, String recipient, String subject, String text) {
		if (!recipient.equals("")) {
			Intent send = new Intent(android.content.Intent.ACTION_SENDTO);
			if (text == null) {
				text = "";
			}
			if (subject == null) {
				subject = "";
			}
			// The recipient's own '+' is escaped as %2B first, so the later '+' replacement cannot
			// turn it into a space.
			String uriText = "mailto:" + recipient.replace("+", "%2B") + 
					"?subject=" + URLEncoder.encode(subject) + 
					"&body=" + URLEncoder.encode(text);

            // URLEncoder writes spaces as '+', so every remaining '+' becomes %20; subject "a b"
            // turns into "a+b" and then "a%20b". A '+' typed in the subject or body was already
            // encoded as %2B and survives.
            uriText = uriText.replace(" ", "%20");
            uriText = uriText.replace("+","%20");
			
			Uri uri = Uri.parse(uriText);

			send.setData(uri);
			context.startActivity(Intent.createChooser(send, "Send email"));
		} else {
			UiUtils.showMessageDialog(context, R.string.could_not_send_email_title, R.string.could_not_send_email, null);
		}
	}

	/**
	 * Does nothing when the file is null or the recipient is blank.
	 */
	public static void sendEmailWithAttachment(Context context, String recipient, File data, String subject) {
		if (data != null && !recipient.trim().equals("")) {
			Uri uri = Uri.fromFile(data);
			
			Intent send = new Intent(android.content.Intent.ACTION_SEND);		
			String minisubject = ("" + data.length()).trim() + "  " + data.getAbsolutePath();
			
			send.setType("application/octet-stream");
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> emailClients = packageManager.queryIntentActivities(send,
					PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
			
			String pack = "";
			String act = "";
			// Keeps the last app whose activity class name contains "Mail" or "mail"; if none
			// matches, pack and act stay empty.
			for (ResolveInfo client : emailClients) {
				if (client.activityInfo.name.contains("Mail") || client.activityInfo.name.contains("mail")) {
					pack = client.activityInfo.packageName;
					act = client.activityInfo.name;
				}
			}
						
			String address = recipient;
			
			send.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {address});
			send.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			send.putExtra(android.content.Intent.EXTRA_TEXT, "");
			send.putExtra(Intent.EXTRA_STREAM, uri);
			
			// The explicit target class is set only below API level 19; on newer levels the
			// chooser alone decides.
			if (Build.VERSION.SDK_INT < 19) {
				send.setClassName(pack, act);
			}
			
			StorageUtil.logDatedAlt("em i " + uri.toString());
			context.startActivity(Intent.createChooser(send, UiUtils.getStringRes(context, R.string.send_to_email)));
		}
	}

	public static void sendEmailWithRecipients(
			Context context,
			int sendEmailTextKey,
			String[] recipientsTo,
			String[] recipientsCc,
			String[] recipientsBcc,
			String subject, 
			String text) {

		// Proceeds only when the first Bcc address is not blank; To and Cc are not checked.
		if (!recipientsBcc[0].trim().equals("")) {
			Intent send = new Intent(Intent.ACTION_SEND);

			// The message/rfc822 type asks for apps registered to handle mail messages.
			send.setType( "message/rfc822" ) ;
			send.putExtra(android.content.Intent.EXTRA_EMAIL, recipientsTo);
			send.putExtra(android.content.Intent.EXTRA_CC, recipientsCc);
			send.putExtra(android.content.Intent.EXTRA_BCC, recipientsBcc);
			send.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			send.putExtra(android.content.Intent.EXTRA_TEXT, text);
			
			context.startActivity(Intent.createChooser(send, context.getText(sendEmailTextKey)));
		}	
    }
	
	/**
	 * The listener receives the index of the tapped entry in choices.
	 */
	public static void showChoiceDialog(Context context, String[] choices, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.send_to);
		builder.setItems(choices, listener);
		AlertDialog dialog = builder.create();
		dialog.show();						
	}   
}
