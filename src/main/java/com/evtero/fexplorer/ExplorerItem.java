/*
 * Holds one directory entry's name, type label, byte size, path, child count and modification
 * time, and derives display values from them: size in megabytes, a localized date, the lowercase
 * extension and a FILE_* category. Items sort by name ignoring case. Each item carries a mutable
 * selected flag so a list adapter can mark its row across rebinds. getInfo joins name, containing
 * folder, type, size and date into newline-separated labelled lines.
 */
package com.evtero.fexplorer;

import android.content.Context;

import com.evtero.fexplorer.utiles.Constants;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;

public class ExplorerItem implements Comparable<ExplorerItem>, Serializable {

    private String mName;
    private String mType;
    private int mNumFiles;
    private long mSpace;
    private String mPath;
    /**
     * mDate is a millisecond timestamp; getDate formats it in the default locale, while
     * getDateString returns the raw number.
     */
    private long mDate;
    private boolean isSelected = false;



    public ExplorerItem(String mName, String mType, long mSpace, String mPath, int mNumFiles, long mDate) {
        this.mName = mName;
        this.mType = mType;
        this.mPath = mPath;
        this.mSpace = mSpace;
        this.mNumFiles = mNumFiles;
        this.mDate = mDate;

    }

    public String getName(){
        return mName;
    }


    public boolean isTxt(){
        if(mName.endsWith(".txt"))
            return true;
        return false;
    }

    public String getDate(){
        DateFormat dt = DateFormat.getDateTimeInstance();
        return dt.format(mDate);

    }

    public String getDateString(){
        return String.valueOf(mDate);
    }

    public String getFileExt() {
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole name, so "README"
        // yields "readme", while "a.tar.GZ" yields "gz".
        int lastIndexOf = mName.lastIndexOf(".");
        return mName.substring(lastIndexOf + 1).toLowerCase();
    }

    public String getType() {
        return mType;
    }

    public int getNumFiles() {
        return mNumFiles;
    }

    public double getSpace(){

        double mb = mSpace;

        // Divides bytes by 1024 twice: 5242880 bytes gives 5.0 and 1536 bytes gives about 0.0015;
        // zero or negative sizes pass through unchanged.
        if(mb > 0){
            mb = (((mb / 1024 ) / 1024 ));
        }
        return mb;
    }

    public String getSpaceString(){

        // String.format without a locale uses the default one, so the decimal separator may be a
        // comma; 5.0 becomes "5.00 MB".
        String size = String.format("%.2f", getSpace());
        return size  + " MB";
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int compareTo(ExplorerItem explorerItem) {
        // Compares lowercased names, so "b.txt" sorts after "A.txt"; a null name on this side
        // throws IllegalArgumentException.
        if(this.mName != null)
            return this.mName.toLowerCase().compareTo(explorerItem.getName().toLowerCase());
        else
            throw new IllegalArgumentException();
    }



    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getInfo(Context context) {
        String info = "";
        String type;
        info = info.concat(context.getResources().getString(R.string.file_name) + ": " + getName()) + "\n";
        info = info.concat(context.getResources().getString(R.string.file_path) + ": " + getFolderName()) + "\n";


        // Matches the type label exactly, so only "Folder" gets the folder wording and any other
        // label is described as a file.
        if(getType().equals("Folder")){
            type = MainActivity.resources.getString(R.string.folder);
        }else{
            type = MainActivity.resources.getString(R.string.file);
        }

        info = info.concat(context.getResources().getString(R.string.file_type) + ": " + type) + "\n";
        info = info.concat(context.getResources().getString(R.string.file_size) + ": " + getSpaceString()) + "\n";

        info = info.concat(context.getResources().getString(R.string.file_date) + ": " + getDate()) + "\n";

        return info;
    }


    /**
     * The FILE_* codes are matched by FolderAdapter to choose icons, and FILE_APK triggers the
     * package install path. The extension comparison ignores case.
     */
    public int getFileType() {
        // Each getFileExt call recomputes the lowercase extension; "Photo.JPG" yields "jpg" and
        // returns FILE_IMAGE.
        if(getFileExt().equals("jpg") || getFileExt().equals("jpeg") || getFileExt().equals("png")){
            return Constants.FILE_IMAGE;
        }else {
            //   txt, docs
            if(getFileExt().equals("txt") || getFileExt().equals("doc") || getFileExt().equals("docx")){
                return Constants.FILE_TEXT;
             //   pdf
            }else if(getFileExt().equals("pdf")){
                return Constants.FILE_PDF;
            //   android app
            }else if(getFileExt().equals("apk")) {
                return Constants.FILE_APK;
            //   database
            }else if(getFileExt().equals("db")){
                return Constants.FILE_DB;
            //   music
            }else if(getFileExt().equals("mp3") || getFileExt().equals("ogg") || getFileExt().equals("wav") || getFileExt().equals("aac")){
                return Constants.FILE_MUSIC;
            // video
            }else if(getFileExt().equals("mp4") || getFileExt().equals("avi") || getFileExt().equals("mpeg") || getFileExt().equals("mov")){
                return Constants.FILE_VIDEO;
            }else{
                return Constants.FILE_UNKNOWN;
            }
        }
    }

    public String getFolderName(){
        // Cuts the path at the last occurrence of the name: path "/sdcard/docs/a.txt" with name
        // "a.txt" gives "/sdcard/docs/", keeping the trailing slash.
        return getPath().substring(0, getPath().lastIndexOf(getName()));
    }

    public boolean rename(File from, File to){
        // Returns false without trying when the source's parent directory or the source itself
        // does not exist; otherwise returns File.renameTo's result.
        if (from.getParentFile().exists())
        {
            if (from.exists()){
                return from.renameTo(to);
            }
        }
        return  false;
    }

}
