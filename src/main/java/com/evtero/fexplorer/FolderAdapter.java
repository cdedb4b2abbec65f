/*
 * Binds ExplorerItem rows into a RecyclerView with a list or a module layout, picks each row's
 * icon from its file category, and on tap opens files or passes folder paths to a click handler.
 * Long-click selection is kept in step across three places: the selected flag on each item,
 * mSelectedFiles matched by path, and mSelectedItems keyed by row position, plus a count of
 * selected folders. toggleSelection updates these and tells the handler when the selection empties
 * and whether sharing is allowed. reloadFiles and clearSelection reapply or undo the flags on the
 * current rows through it.
 */
package com.evtero.fexplorer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtero.fexplorer.utiles.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * The list is held by reference, not copied; a null list reports zero items.
     */
    private List<ExplorerItem> mFiles = null;
    private final Activity mContext;
    private final FolderAdapterOnClickHandler mClickHandler;
    /**
     * Colours are read once here; binding and the long-click listener switch between them by the
     * item's selected flag.
     */
    private final int neutralBackground;
    private final int selectedBackground;
    private int mLayoutIdForListItem;
    private boolean mListMode;

    /**
     * Items chosen by long-click, matched by path so a reloaded list holding new ExplorerItem
     * objects can be compared against them.
     */
    private ArrayList<ExplorerItem> mSelectedFiles;
    /**
     * Row positions marked selected; besides clearSelection, only toggleSelection with
     * updateFileList true changes entries.
     */
    private SparseBooleanArray mSelectedItems;
    /**
     * Number of selected folders; while it is above zero the share action is hidden.
     */
    private int mFoldersSelected;

    // Debug
    private static final String LOG_TAG = "NFE_adapter";
    private final boolean  debug = false;
    protected static final int RESULT_OK = 0;

    /**
     * onClick receives folder paths, actionModeStart runs on the first long-click,
     * actionModeCancelled when the selection empties, and toggleShareItem(false) while any folder
     * is selected.
     */
    public interface FolderAdapterOnClickHandler {
        void onClick(String path);
        ActionMode actionModeStart();
        void actionModeCancelled();
        void toggleShareItem(boolean active);
    }

    public FolderAdapter(Activity mContext, List<ExplorerItem> files, FolderAdapterOnClickHandler handler) {
        this.mFiles = files;
        this.mContext = mContext;
        this.mClickHandler = handler;

        this.mSelectedFiles = new ArrayList<>();
        this.mSelectedItems = new SparseBooleanArray();

        this.neutralBackground = this.mContext.getResources().getColor(R.color.screen_background);
        this.selectedBackground = this.mContext.getResources().getColor(R.color.selected_background);

        //set list mode
        this.changeLayoutMode(Constants.MODE_LIST);
    }


    /**
     * Swaps the rows without sending any change notification or touching selection state.
     */
    public void setData(List<ExplorerItem> files) {
        mFiles = files;
    }

    /**
     * For each row whose path matches an entry in files, sets the flag on both objects, runs
     * toggleSelection with updateFileList false (which leaves mSelectedFiles and positions alone
     * and only counts folders) and redraws that row. Every row is compared with every entry, so
     * cost grows with rows times selections.
     */
    public void setSelectedFiles(ArrayList<ExplorerItem> files) {

        for (int i = 0; i < mFiles.size(); i++) {
            for (int j = 0; j < files.size(); j++) {

                if (files.get(j).getPath().equals(mFiles.get(i).getPath())) {
                    ExplorerItem explorerItem = files.get(j);
                    mFiles.get(i).setSelected(true);
                    explorerItem.setSelected(true);
                    toggleSelection(i, explorerItem, false);
                    notifyItemChanged(i);
                }
            }
        }
    }

    public void reloadFiles(List<ExplorerItem> filesItems){
        mFiles = filesItems;

        if(mSelectedFiles.size() > 0){
            // Counted anew as the selected folders are found in the new list
            mFoldersSelected = 0;
            // Passing mSelectedFiles itself works because toggleSelection with updateFileList
            // false never adds to or removes from that list, so the loop over it is not disturbed.
            setSelectedFiles(mSelectedFiles);
        }
    }

    /*
        Check if row item is selected
     */
    public boolean isSelected(int position) {
        // Builds a fresh list of positions on each call, so each lookup is a pass over all
        // selections.
        return getSelectedItems().contains(position);
    }

    /*
        Mark row position as selected
     */
    public void toggleSelection(int position, ExplorerItem file, boolean updateFileList) {
        // Only the long-click path passes true: position 3 becomes present in mSelectedItems if
        // absent and is removed if present.
        if(updateFileList){
            if (mSelectedItems.get(position, false))
                mSelectedItems.delete(position);
            else
                mSelectedItems.put(position, true);
        }



        int isOnSelectedList = isOnSelectedList(file);
        // Without updateFileList, an item flagged selected is being reapplied, not removed
        if (isOnSelectedList >= 0 && (updateFileList || !file.isSelected())) {
            //remove from selected list

            if(updateFileList){
                mSelectedFiles.remove(isOnSelectedList);
            }

            // The greater-than-zero check keeps the folder count from going negative.
            if (file.getType().equals("Folder") && mFoldersSelected > 0) {
                mFoldersSelected--;
            }

        } else {
            //add to selected list

            if (file.getType().equals("Folder")) {
                mFoldersSelected++;
            }
            if(updateFileList){
                mSelectedFiles.add(file);
            }
        }
        //if selected list is empty -> clean ActionMode
        if (mSelectedFiles.size() == 0) {
            clearActionMode();
        }

        // Re-evaluated on every toggle, so the share item comes back as soon as the last selected
        // folder is deselected.
        if(mFoldersSelected > 0){
            mClickHandler.toggleShareItem(false); // hide share item
        }else{
            mClickHandler.toggleShareItem(true); // show share item
        }
    }

    /*
        return the index in the selected list, or -1 if it is not there
     */
    private int isOnSelectedList(ExplorerItem file) {
        // Linear search by path; returns the first matching index.
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            if(mSelectedFiles.get(i).getPath().equals(file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /*
       Clear selected list
    */
    public void clearSelection() {
        // Resets flags only on selected items still present among the rows; the others keep their
        // flag.
        for (int i = 0; i < mFiles.size(); i++) {
            for (int j = 0; j < mSelectedFiles.size(); j++) {

                if (mSelectedFiles.get(j).getPath().equals(mFiles.get(i).getPath())) {
                    ExplorerItem explorerItem = mSelectedFiles.get(j);
                    mFiles.get(i).setSelected(false);
                    explorerItem.setSelected(false);
                    toggleSelection(i, explorerItem, false);
                    notifyItemChanged(i);
                }
            }
        }

        // Cleared after the loop because toggleSelection inside it reads mSelectedFiles and the
        // folder count; a new list is assigned rather than cleared, so a list returned earlier by
        // getSelectedFiles keeps its contents.
        mSelectedItems.clear();
        mSelectedFiles = new ArrayList<>();
        mFoldersSelected = 0;
    }

    /*
        Clear ActionMode
     */
    public void clearActionMode() {
        mClickHandler.actionModeCancelled();
    }

    /*
        return the number of the itens selected
     */
    public int getSelectedItemCount() {
        // Counts entries in mSelectedItems, that is positions toggled by long-click.
        return mSelectedItems.size();
    }

    /*
        return the list of itens selected
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

    public ArrayList<ExplorerItem> getSelectedFiles(){
        // Returns the live list, not a copy.
        return mSelectedFiles;
    }

    private void listsToString() {
        // Writes both selection structures to the log at error level for inspection while
        // debugging.
        Log.e(LOG_TAG, "listsToString() ");

        Log.e(LOG_TAG, "Selected files [" + mSelectedFiles.size() + "]: ");
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            Log.e(LOG_TAG, mSelectedFiles.get(i).getName());
        }

        Log.e(LOG_TAG, "Selected items [" + mSelectedItems.size() + "]: ");
        for (int i = 0; i < mSelectedItems.size(); i++) {
            Log.e(LOG_TAG, mSelectedItems.keyAt(i) + " is " + mSelectedItems.get(i));
        }
    }

    // --- Class View Holder ---

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates whichever layout changeLayoutMode last chose; views already created keep their
        // old layout.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(this.mLayoutIdForListItem, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder folderViewHolder, final int position) {

        final ExplorerItem file = mFiles.get(position);

        // set file name
        folderViewHolder.nameView.setText(file.getName());
        // set default icon
        folderViewHolder.iconView.setImageResource(R.drawable.ic_folder);
        // set file date
        folderViewHolder.dateView.setText(file.getDate());

        String mb = file.getSpaceString();

        // Compared ignoring case, so "Folder" and "folder" both get the folder icon and a child
        // count.
        if(file.getType().equalsIgnoreCase("folder")){
            // set default folder icon
            folderViewHolder.iconView.setImageResource(R.drawable.ic_folder);
            // The tag stores the row's own icon id so the selection mark can be swapped back;
            // every branch below sets it, so the (int) unboxing further down always finds a tag.
            folderViewHolder.iconView.setTag(R.drawable.ic_folder);

            int i = file.getNumFiles();
            String files;

            // Zero children shows the "empty" string; otherwise the count followed by the plural
            // form chosen for that count, e.g. "3 " plus the plural text.
            if(i == 0){
                files = mContext.getResources().getString(R.string.empty);
            }else{
                files = file.getNumFiles() + " " + this.mContext.getResources().getQuantityString(R.plurals.files, file.getNumFiles());
            }

            // set number of files
            folderViewHolder.fileCountView.setText(files);

            // set folder in "MB"
            folderViewHolder.mbView.setText(mb);

        }else{
            // set file in MB
            folderViewHolder.mbView.setText(mb);

            // remove number of files because it is a file
            folderViewHolder.fileCountView.setText("");


            // set image file
            if(file.getFileType() == Constants.FILE_IMAGE){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_image);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_image);
            // set text file
            }else if(file.getFileType() == Constants.FILE_TEXT){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_txt);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_txt);
            // set pdf file
            }else if(file.getFileType() == Constants.FILE_PDF){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_pdf);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_pdf);
            // set android app
            }else if(file.getFileType() == Constants.FILE_APK){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_apk);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_apk);
            // set database
            }else if(file.getFileType() == Constants.FILE_DB){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_db);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_db);
            // set music files
            }else if(file.getFileType() == Constants.FILE_MUSIC){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_music);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_music);
            // set video files
            }else if(file.getFileType() == Constants.FILE_VIDEO){
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file_video);
                folderViewHolder.iconView.setTag(R.drawable.ic_file_video);
            }else {
                folderViewHolder.iconView.setImageResource(R.drawable.ic_file);
                folderViewHolder.iconView.setTag(R.drawable.ic_file);
            }


        }

        // Set on every bind because a recycled view keeps the previous row's colour and icon.
        folderViewHolder.rowView.setBackgroundColor(
                file.isSelected() ? this.selectedBackground : this.neutralBackground
        );

        // show the selection mark instead of the file icon
        folderViewHolder.iconView.setImageResource(
                file.isSelected() ? R.drawable.ic_selected :  (int) folderViewHolder.iconView.getTag()
        );

        // A new listener is set on each bind, capturing this row's item and holder.
        folderViewHolder.rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // If has none selected, call actionModeStart -> change mode (Select/Normal), add toolbar and optionsMenu
                    if (mSelectedFiles.size() == 0) {
                        // Started before the item is toggled, and only when nothing was selected
                        // yet, so the mode opens once per selection session.
                        mClickHandler.actionModeStart();
                    }

                file.setSelected(!file.isSelected());

                folderViewHolder.rowView.setBackgroundColor(
                        file.isSelected() ? selectedBackground : neutralBackground
                );

                // show the selection mark instead of the file icon
                folderViewHolder.iconView.setImageResource(
                        file.isSelected() ? R.drawable.ic_selected :  (int) folderViewHolder.iconView.getTag()
                );
                // Uses the holder's current layout position, since the position given to
                // onBindViewHolder can be out of date after the list changes.
                toggleSelection(folderViewHolder.getLayoutPosition(), file, true);

                // Returning true consumes the long-click so no ordinary click follows.
                return true;
            }
        });


        // changing mode - show hide period and number of files
        if(!mListMode){
            // Module layout hides date, size and count and list layout shows them; both ways are
            // set because recycled views keep the last state.
            folderViewHolder.dateView.setVisibility(View.GONE);
            folderViewHolder.mbView.setVisibility(View.GONE);
            folderViewHolder.fileCountView.setVisibility(View.GONE);
        }else{
            folderViewHolder.dateView.setVisibility(View.VISIBLE);
            folderViewHolder.mbView.setVisibility(View.VISIBLE);
            folderViewHolder.fileCountView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        if (null == mFiles) return 0;
        return mFiles.size();
    }


    /**
     * Cache of the children views for a file list item.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final ImageView iconView;
        private final TextView nameView;
        private final TextView mbView;
        private final TextView fileCountView;
        private final TextView dateView;
        private final LinearLayout rowView;

        public FolderViewHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.file_icon);
            nameView = (TextView) view.findViewById(R.id.file_name);
            mbView = (TextView) view.findViewById(R.id.file_mb);
            fileCountView = (TextView) view.findViewById(R.id.file_count);
            dateView = (TextView) view.findViewById(R.id.file_date);
            rowView = (LinearLayout) view.findViewById(R.id.file_row);

            // Clicks on the whole item view come here; long-clicks go to the listener set on
            // rowView when binding.
            view.setOnClickListener(this);
        }


        /**
         * This gets called by the child views during a click.
         *
         * @param view The View that was clicked
         */
        @Override
        public void onClick(View view) {
            String filePath;
            int adapterPosition = getAdapterPosition();
            ExplorerItem file = mFiles.get(adapterPosition);

            //if it is file
            if(!file.getType().equalsIgnoreCase("Folder") && !file.getType().equalsIgnoreCase("parent directory")){

                File explorerItemFile =  new File(file.getPath());
                if(file.getFileType() == Constants.FILE_APK){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // From API 24 the APK goes through ACTION_INSTALL_PACKAGE with a FileProvider
                    // content URI under the authority APPLICATION_ID + ".fileprovider" and read
                    // permission granted; older versions use a file URI with the APK MIME type.
                    if(Build.VERSION.SDK_INT>=24){
                        Intent intent2= new Intent(android.content.Intent.ACTION_INSTALL_PACKAGE);
                        Uri apkURI = FileProvider.getUriForFile(
                                mContext, BuildConfig.APPLICATION_ID+".fileprovider", explorerItemFile);
                        intent2.setData(apkURI);
                        intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(intent2);
                    } else {
                        Uri uri = Uri.fromFile(explorerItemFile);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }else{
                    // Other files open with ACTION_VIEW on a content URI with no MIME type set;
                    // when no app accepts it, a toast is shown rather than the exception
                    // propagating.
                    Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(mContext, com.evtero.fexplorer.BuildConfig.APPLICATION_ID+".fileprovider", explorerItemFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try{
                        mContext.startActivity(intent);
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.no_program_for_this_file), Toast.LENGTH_LONG).show();
                    }
                }



            }else{ // it is a folder

                // Null paths are ignored, so the handler only receives a non-null path.
                if(file.getPath() != null){
                    filePath = file.getPath();
                    mClickHandler.onClick(filePath);
                }
            }
        }
    }

    // MODE_LIST selects the list layout, MODE_MODULE the module layout
    public void changeLayoutMode(int layoutIdForListItem) {
        // Any value other than MODE_LIST or MODE_MODULE leaves the current mode unchanged.
        if(layoutIdForListItem == Constants.MODE_LIST){
            this.mLayoutIdForListItem = R.layout.list_item;
            // mListMode only decides whether date, size and count are visible when binding.
            this.mListMode = true;
        }else if(layoutIdForListItem == Constants.MODE_MODULE){
            this.mLayoutIdForListItem = R.layout.module_item;
            this.mListMode = false;
        }
    }
}
