/*
 * Runs one callback at a time on an AsyncTask. execute stores the callback and tag, shows the tag
 * as a short toast before starting, and calls Callback.run with three ints and an extra object off
 * the main thread. It then passes the same arguments plus run's result to Callback.finish on the
 * main thread.
 */
package com.caldarel.uav.ui.video.view;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class TaskRunner {

    private Context context;

    WorkerTask task;

    public Callback callback;

    String tag;

    public TaskRunner(Context context) {
        this.context = context;
    }


    public void execute(Callback callback, String tag, int arg1, int arg2, int arg3, Object extra){
        // A call made while a task is still pending is dropped silently; the slot frees only in
        // onPostExecute, after finish returns.
        if(task != null) return;
        this.callback = callback;
        this.tag = tag;
        task = new WorkerTask();
        task.execute(arg1, arg2, arg3, extra);
    }

    protected  class WorkerTask extends AsyncTask{
        int firstArg = 0;
        int secondArg = 0;
        int thirdArg = 0;
        Object extra = null;

        @Override
        protected Object doInBackground(Object... objects) {
            firstArg = (Integer) objects[0];
            secondArg = (Integer) objects[1];
            thirdArg = (Integer) objects[2];
            extra = objects[3];
            return callback.run(firstArg, secondArg, thirdArg, extra);
        }

       @Override
        protected void onPostExecute(Object o) {
            callback.finish(firstArg, secondArg, thirdArg, extra, o);
            task = null;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(context, tag, Toast.LENGTH_SHORT).show();
        }
    }

    public interface  Callback{
        Object run(int arg1, int arg2, int arg3, Object extra);

        void finish(int arg1, int arg2, int arg3, Object extra, Object result);
    }


}
