/*
 * Single undo or redo step for AEdit. onPreExecute shows a spinner on the UI thread that cannot be
 * cancelled, navigateInBackground runs the step on a worker thread and keeps its result code in
 * pageResult, and updateNavButtons turns that code into icon states, closes the spinner and
 * redraws. Each stage first checks that the graffiti view's list is non-empty and does nothing
 * otherwise. An AsyncTask instance runs only once, so pageResult starts at 0 for every step.
 */
package jp.co.lanrano.android.app.quick;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import jp.co.lanrano.android.app.quickeoeo.R;

/**
 * Runs one redo or undo step on the graffiti view off the UI thread, with a spinner shown
 * meanwhile. Param 0 undoes, 1 redoes, and any other value does nothing.
 */
public class UndoRedoTask extends AsyncTask<Integer, Integer, Long> {
    /**
     * Context the spinner is built on; the strings and the graffiti view come from edit instead.
     */
    Context context;
    final AEdit edit;

    final String tag = "MyAsyncTask";

    ProgressDialog progressDialog;
    /**
     * Code from the last undo or redo. It stays 0 when the list is empty, when the direction is
     * neither 0 nor 1, or when the step throws, and 0 leaves both icons as they are.
     */
    int pageResult=0;

    public UndoRedoTask(AEdit edit, Context cont) {
        this.edit = edit;
        context=cont;
    }

    @Override
    protected Long doInBackground(Integer... params) {
        return navigateInBackground(params);
    }

    @Override
    protected void onPostExecute(Long result) {
        // The Long result is always null, so the icon update reads pageResult instead; AsyncTask
        // makes the worker thread's write visible on this thread.
        updateNavButtons(result);
    }

    @Override
    protected void onPreExecute() {
        // The dialog exists only when the list is non-empty, and updateNavButtons dismisses it
        // under the same check, so the two conditions must stay in step.
        if(edit.graffitiView.getListSize()!=0) {
            // THEME_HOLO_LIGHT exists from Honeycomb (API 11) on, so older devices get the default
            // dialog theme.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
            }else {
                progressDialog = new ProgressDialog(context);
            }
            // Not cancelable, so the spinner stays up until updateNavButtons dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(edit.getString(R.string.wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgressStep(values);
    }

    protected void onProgressStep(Integer... step) {
        return;
    }

    /**
     * A missing direction[0], or a null one, throws inside the try and is swallowed, which leaves
     * pageResult at 0.
     */
    protected Long navigateInBackground(Integer... direction) {
        if(edit.graffitiView.getListSize()!=0) {
            try {
                // The step's result code goes into pageResult for updateNavButtons; exceptions
                // leave the previous code in place.
                switch (direction[0]) {
                    case 0:
                        pageResult=edit.graffitiView.undo();
                        break;
                    case 1:
                        pageResult=edit.graffitiView.redo();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
        // Always null; the outcome travels through pageResult instead.
        return null;
    }


    /**
     * Example from EditorTest: with two strokes, successive undos return 10, 21, 20 and later
     * redos return 30, 40, 40. So after the second undo the undo icon is dimmed and the redo icon
     * lit.
     */
    protected void updateNavButtons(Long result) {
        if(edit.graffitiView.getListSize()!=0){
            // 10 and 21 set the forward filter true; 20 and 21 set the back filter false; 30 and
            // 40 set the back filter true, and 40 also sets forward false. 0 and unknown codes
            // leave both icons alone.
            switch(pageResult){
                case 0:
                    break;
                case 10:
                    edit.setIconFilter(R.id.img_forward, true);
                    break;
                case 20:
                    edit.setIconFilter(R.id.img_back, false);
                    break;
                case 21:
                    edit.setIconFilter(R.id.img_forward, true);
                    edit.setIconFilter(R.id.img_back, false);
                    break;
                case 30:
                    edit.setIconFilter(R.id.img_back, true);
                    break;
                case 40:
                    edit.setIconFilter(R.id.img_forward, false);
                    edit.setIconFilter(R.id.img_back, true);
                    break;
                default:
                    break;
            }
            progressDialog.dismiss();
            // Redraws so the undone or redone stroke shows.
            edit.graffitiView.invalidate();
        }
    }
}
