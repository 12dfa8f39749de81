/*
 * Finds videos on external storage whose extension contains 3gp or mp4 and adds each one as a
 * ColumnItem to a grid. onEnterScreen either asks for read permission or starts the scan, and a
 * granted request handled in onRequestPermissionsResult also starts it. listFiles uses isRunning
 * so only one ExploreFileTask walks the storage tree at a time. The walk runs in the background
 * and posts each found video to the UI thread. It skips files once the view pager leaves page 1
 * and stops after the current top-level entry. Found videos are also collected in the static
 * arrayOfLocalVideos.
 */
package com.velsarex.player.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.item.LocalVideo;
import com.velsarex.player.AutoGridLayout;
import com.velsarex.player.MainActivity;
import com.velsarex.player.R;
import com.velsarex.player.views.ColumnItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragment extends Fragment {

    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_BY_LOAD_PROFILE = 2;

    AutoGridLayout list;
    /**
     * Static, so it outlives the fragment. It is reset to null at the start of each scan and made
     * again on the first file checked.
     */
    public static List<LocalVideo> arrayOfLocalVideos;
    /**
     * Set in listFiles and cleared in onPostExecute, both on the main thread, so a second call
     * during a scan returns at once.
     */
    private boolean isRunning = false;

    public LocalVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_video,container,false);
        list = rootView.findViewById(R.id.listview);


        return rootView;
    }


    public void onEnterScreen(){

        if(!checkPermissionForExternalStorage()){
            requestPermissionForExternalStorage(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_BY_LOAD_PROFILE);
        }
        else{
            listFiles();
        }

    }

    public boolean checkPermissionForExternalStorage(){
        int result = ContextCompat.checkSelfPermission(MainActivity.activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    public void requestPermissionForExternalStorage(int clickEvent){
        ActivityCompat.requestPermissions(MainActivity.activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, clickEvent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the request code this class sends is handled; any other code falls through the
            // switch.
            case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_BY_LOAD_PROFILE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    listFiles();
                }
                return;
            }
        }
    }

    /**
     * Before onCreateView has set the grid, the flag is reset and no scan runs, so callers need
     * the view to exist first.
     */
    public void listFiles(){
        if(isRunning) {
            return;
        }

        isRunning = true;

        if(list!=null) {
            list.removeAllViews();
            // The old results are dropped here; extractFileInfo creates a fresh list on the first
            // file it checks.
            arrayOfLocalVideos = null;
        }
        else {
            isRunning = false;
            return;
        }

        new ExploreFileTask().execute();
    }

    private class ExploreFileTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {


            try{
                // Only a mounted external store is scanned. Any exception, such as a null listing
                // of the root, ends the walk and is printed.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {

                    File childFiles[] = Environment.getExternalStorageDirectory().listFiles();

                    int fileSize = childFiles.length;

                    if(fileSize>0)
                    {

                        for(int i =0;i<fileSize;i++)
                        {
                            File f = childFiles[i];
                            if(f.isDirectory())
                            {
                                exploreDirectory(f);
                            }
                            else
                            {
                                extractFileInfo(f);
                            }

                            // Checked after each top-level entry, so leaving page 1 lets the
                            // current subtree finish, though extractFileInfo adds nothing while
                            // off the page. Then the grid is cleared and the walk ends.
                            if (MainActivity.viewPager.getCurrentItem() != 1) {
                                resetTab();
                                break;
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared only here, after the walk ends, whether it finished, broke early or failed.
            isRunning = false;

        }
    }

    private void resetTab() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                list.removeAllViews();
            }
        });
    }



    /**
     * Walks each subdirectory depth-first before moving to the next sibling and hands every plain
     * file to extractFileInfo.
     */
    private void exploreDirectory(File f){

        File[] childFiles = f.listFiles();
        // An unreadable directory lists as null and is skipped.
        int fileSize = childFiles == null ? 0 : childFiles.length;

        for(int i =0;i<fileSize;i++)
        {
            File childFile = childFiles[i];

            if(childFile.isDirectory())
            {
                exploreDirectory(childFile);
            }
            else
            {
                extractFileInfo(childFile);
            }


        }

    }

    /**
     * Runs on the background thread, so the thumbnail is created here and only adding the view is
     * posted to the UI thread. Files are ignored unless the pager is on page 1.
     */
    private void extractFileInfo(File mFile) {
        if (MainActivity.viewPager.getCurrentItem() == 1) {
            if (arrayOfLocalVideos == null) {
                arrayOfLocalVideos = new ArrayList<>();
            }

            if (isValidExtension(mFile.getName())) {
                final LocalVideo localVideo = new LocalVideo();
                localVideo.setName(mFile.getName());
                localVideo.setUrl(mFile.getPath());
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                localVideo.setBitmap(thumb);
                arrayOfLocalVideos.add(localVideo);


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ColumnItem item = new ColumnItem(getContext());
                        item.setObject(localVideo);

                        list.addView(item);
                    }
                });
            }
        }
    }

    /**
     * Takes the text from the last dot onward and checks whether it contains 3gp or mp4. So
     * movie.mp4 gives .mp4 and passes, clip.3gpp gives .3gpp and also passes, notes.txt fails, and
     * a name with no dot fails.
     */
    private boolean isValidExtension(String path) {
        try{
            if(path!=null && path.length()>0 && path.indexOf(".")!=-1) {
                String extension = path.substring(path.lastIndexOf("."));
                if (extension.contains("3gp") || extension.contains("mp4")) {
                    return true;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();

        }
        return false;

    }
}
