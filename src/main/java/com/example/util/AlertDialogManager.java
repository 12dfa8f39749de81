/*
 * Shows simple alert dialogs and sends a report request in the background. showAlertDialog shows a
 * title and message with an OK button. showAlertDialogYesNO can also add an accept button; tapping
 * it shows a toast, closes the dialog and calls makeReport. makeReport runs a one-shot AsyncTask
 * that posts the action through RequestHandler and logs the server's reply.
 */
package com.example.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velsarex.player.playerfiles.RequestHandler;

import java.util.HashMap;

public class AlertDialogManager {
    /**
     * Builds the dialog with create() and then sets the title, message and button on the
     * AlertDialog itself. The OK listener is empty because a dialog button closes the dialog on
     * its own when clicked.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public void showAlertDialogYesNO(final Context context, String title, String message,
                                Boolean status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Only a non-null status adds the Aceptar button, whatever its true or false value; with
        // null, Cancelar is the only button and nothing can be reported.
        if (status != null){
            // Setting OK Button
            alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                // Runs in order: tell the user, close the dialog, then start the report.
                // makeReport returns at once because the request runs on a background thread.
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(context, "Contenido Reportado",  Toast.LENGTH_SHORT).show();
                    dialog.dismiss();

                    AlertDialogManager.makeReport("");
                }
            });
        }

        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Each call declares the local task class and runs a new instance, since an AsyncTask instance
     * may be executed only once.
     */
    public static void makeReport(String action){
        class Report extends AsyncTask<String, Void, String> {

            //this method will be called before execution
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            //this method will be called after execution
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }

            /**
             * Runs off the main thread. Only actions[0] is sent, under the key ACCION; the reply
             * is logged and passed to onPostExecute, which does nothing more with it.
             */
            @Override
            protected String doInBackground(String... actions) {
                //creating a request handler object
                RequestHandler requestHandler = new RequestHandler();

                //creating request parameters
                HashMap<String, String> params = new HashMap<>();

                //putting parameters
                params.put("ACCION", actions[0]);

                //returing the response
                String result = requestHandler.sendPostRequest("http://203.0.113.10/report.php", params);
                Log.v("ReportResult", result);

                return result;
            }
        }

        //executing the async task
        Report report = new Report();
        report.execute(action);
    }
}
