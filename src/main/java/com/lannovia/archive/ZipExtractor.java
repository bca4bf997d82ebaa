/*
 * Shows a progress dialog that extracts one file, or every file under one folder, from a ZIP
 * archive. The target is a given directory or, when none is given, a cache directory on external
 * storage. The constructor builds the dialog, opens the archive and prepares a worker thread,
 * which starts on the Extract button or at once when no target is given. The worker walks the
 * entries, copies each match chunk by chunk and posts numbered Handler messages that update the
 * dialog on the constructing thread. Message 2 then runs the completion actions unless Dismiss has
 * cleared running.
 */
package com.lannovia.archive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovia.core.common.AppState;
import com.lannovia.core.util.BackupTask;
import com.lannovia.core.model.FileItem;
import com.lannovia.dialogs.ExternalViewer;
import com.lannovia.dialogs.ShareDialog;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.utils.MimeTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import materialDialog.MaterialDialog;

public class ZipExtractor {

    /**
     * Set by Extract, or at construction when targetDir is null, and cleared by Dismiss or message
     * 5. Both copy loops test it, and message 2 uses it to tell a finished run from a dismissed
     * one.
     */
    private boolean running = false;

    /**
     * Set when an entry is skipped by the directory check or fails with an IOException; message 2
     * then shows an extra error toast.
     */
    private boolean hasError=false;

    /**
     * Bytes written so far for the current entry; message 1 uses it as the progress bar value.
     */
    private long bytesExtracted=0;

    private long totalSize;

    /**
     * One buffer is reused for every read of every entry.
     */
    private byte[] copyBuffer = new byte[AppState.BUFFER_SIZE];

    private Thread extractThread;

    /**
     * A single cursor over the archive: an entry the worker has passed is never visited again.
     */
    private Enumeration<? extends ZipEntry> entries;

    /**
     * Opened once: it lists the entries and supplies their data. The worker closes it when it
     * ends, and Dismiss closes it when the worker never started.
     */
    private ZipFile archive;

    /**
     * currentFileName holds the entry's base name, which message 0 carries. It is then overwritten
     * with formatted progress text, which message 1 displays.
     */
    private String extractDir,destinationPath,currentFileName,currentFileSize;

    private int bytesRead=0;

    /**
     * targetDir null means the worker extracts to the cache directory and starts without waiting
     * for a button. openWhenDone and showShareDialog act on destinationPath, the last file
     * written, once the worker finishes.
     */
    public ZipExtractor(final Context context, final FileItem zipListModel, String targetDir, final File zipFile, final boolean openWhenDone, final boolean showShareDialog) {
        final View zipView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_extract_file, null, false);
        final ProgressBar progressBar=(ProgressBar)zipView.findViewById(R.id.zipProgressBar);
        final MaterialDialog dialog = new MaterialDialog.Builder(context).title(R.string.extract).customView(zipView,true).autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback(){

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The guard stops a second press from calling start on a thread that is already
                // started, which Thread does not allow.
                if (!running) {
                    running = true;
                    progressBar.setVisibility(View.VISIBLE);
                    extractThread.start();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                // Clearing running stops the copy loop after its current chunk, and the entry loop
                // with it. It also makes message 2 skip the completion actions.
                if (!extractThread.isAlive()) {
                    closeArchive();
                }
                running = false;
                dialog.dismiss();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);

            }
        }).positiveText(R.string.extract).negativeText(R.string.dismiss).show();

        this.extractDir = targetDir;
        final TextView fileNameView=(TextView)zipView.findViewById(R.id.zipFileName);
        final TextView locationView=(TextView)zipView.findViewById(R.id.zipLoc);
        final TextView sizeView=(TextView)zipView.findViewById(R.id.zipSize);
        final TextView fileCountView =(TextView)zipView.findViewById(R.id.zipNoOfFiles);
        final TextView fileLocationView =(TextView)zipView.findViewById(R.id.zipFileLocation);

        if (targetDir == null) {
            fileNameView.setText(context.getString(R.string.extractingto) + " Cache directory");
        } else {
            fileNameView.setText(context.getString(R.string.extractingto) + " " + this.extractDir);
        }
        locationView.setText(context.getString(R.string.extractingfrom) + " " + zipFile.getName());
        try {
            this.archive = new ZipFile(zipFile);
            this.entries = this.archive.entries();
        } catch (IOException ex){
            // An archive that cannot be opened, e.g. a corrupt one, is reported and nothing is
            // extracted.
            ex.printStackTrace();
            Toast.makeText(context, R.string.errorinext, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }

        // A Handler built with no Looper argument uses the constructing thread's looper, so every
        // view update below runs there. The worker only sends message codes and sets the fields
        // these cases read.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A new file is being extracted
                    case 0:
                        progressBar.setProgress(0);
                        sizeView.setText(context.getString(R.string.extractingfile) + " " + msg.obj);
                        break;

                    case 1:
                        fileLocationView.setText(currentFileName);
                        progressBar.setProgress((int) bytesExtracted);
                        break;
                    // Size of the file being extracted
                    case 3:
                        // Message 3 arrives before any bytes are copied, so the bar's maximum is
                        // the entry size, cast to int, before progress starts.
                        fileCountView.setText(currentFileSize);
                        progressBar.setMax((int)totalSize);
                        break;
                    // Reached once the worker has closed the archive, whether or not anything was
                    // extracted.
                    case 2:
                        if (running) {
                            dialog.dismiss();
                            if (openWhenDone) {
                                new ExternalViewer(context, Uri.parse(destinationPath), MimeTypes.getMimeType(new File(destinationPath).getName()), false);
                            }
                            if (showShareDialog) {
                                new ShareDialog(context, new File(destinationPath).getAbsolutePath(), null);
                            }
                            if (hasError) {
                                Toast.makeText(context, R.string.errorinext, Toast.LENGTH_SHORT).show();
                            }
                            Toast.makeText(context, context.getString(R.string.fileextracted), Toast.LENGTH_SHORT).show();
                            context.sendBroadcast(new Intent("UPDATE_SPACE"));
                        }
                        break;
                    // Sent for every entry the worker examines, including entries that do not
                    // match, so the dialog shows the preparing text while it searches.
                    case 4:
                        fileLocationView.setText(context.getString(R.string.preparing));
                        break;
                    // Extraction aborted
                    case 5:
                        // Clearing running here stops the worker in the same way Dismiss does.
                        running = false;
                        Toast.makeText(context, context.getString(R.string.extaborted), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        this.extractThread = new Thread(new Runnable() {
            public void run() {
                if(running){
                    if(ZipExtractor.this.extractDir==null){
                        // The cache directory sits under external storage and is created, with its
                        // parents, before any entry is written.
                        ZipExtractor.this.extractDir=Environment.getExternalStorageDirectory()+AppState.EXTRACT_CACHE_DIR;
                        new File(ZipExtractor.this.extractDir).mkdirs();
                    }
                    while (ZipExtractor.this.running && ZipExtractor.this.entries.hasMoreElements()) {
                        ZipEntry entry = ZipExtractor.this.entries.nextElement();
                        mHandler.sendEmptyMessage(4);
                        // A folder is selected: every entry below the folder path, minus its
                        // leading slash, is extracted.
                        if(zipListModel.isDirectory()){
                            String entryPrefix=zipListModel.getPath();
                            if(entryPrefix.startsWith("/")) {
                                entryPrefix=entryPrefix.substring(1, entryPrefix.length());
                             }
                            // The separator in the prefix keeps a sibling out: for folder "docs",
                            // "docs2/a.txt" does not match.
                            if(entry.getName().startsWith(entryPrefix + "/")){
                                ZipExtractor.this.bytesExtracted=0;
                                ZipExtractor.this.destinationPath=ZipExtractor.this.extractDir;
                                ZipExtractor.this.currentFileName =entry.getName();
                                String entryPath=ZipExtractor.this.currentFileName;
                                ZipExtractor.this.currentFileName=ZipExtractor.this.currentFileName.substring(ZipExtractor.this.currentFileName.lastIndexOf("/")+1, ZipExtractor.this.currentFileName.length());
                                mHandler.obtainMessage(0, ZipExtractor.this.currentFileName).sendToTarget();
                                String folderPath=zipListModel.getPath();
                                if(!folderPath.startsWith("/")){
                                    folderPath="/"+folderPath;
                                }
                                if(!entryPath.startsWith("/")){
                                    entryPath="/"+entryPath;
                                }
                                // The folder keeps its own name and subfolders below extractDir.
                                // With folder "docs/img" and entry "docs/img/sub/a.png", both
                                // paths gain a leading slash, and the substring runs from index 5
                                // to index 13, giving "/img/sub". The file is then written to
                                // extractDir/img/sub/a.png.
                                folderPath=entryPath.substring(folderPath.lastIndexOf("/"), entryPath.lastIndexOf("/"));
                                if(!folderPath.startsWith("/")){
                                    folderPath="/"+folderPath;
                                }
                                String entryDir = ZipExtractor.this.destinationPath + folderPath;
                                // Canonical paths are compared. With base /sdcard/out, a target
                                // that resolves to /sdcard/x, or to /sdcard/outside, fails the
                                // check, so that entry is skipped and hasError is set.
                                if(!isInsideDir(ZipExtractor.this.extractDir, entryDir + "/" + ZipExtractor.this.currentFileName)){
                                    ZipExtractor.this.hasError=true;
                                    continue;
                                }
                                ZipExtractor.this.destinationPath= entryDir;
                                // A directory entry such as "docs/img/sub/" has an empty base
                                // name. mkdirs creates its folder, and opening the folder as a
                                // file then throws FileNotFoundException, which is only printed.
                                new File(ZipExtractor.this.destinationPath).mkdirs();
                                ZipExtractor.this.destinationPath= ZipExtractor.this.destinationPath +"/" + ZipExtractor.this.currentFileName;
                                try {
                                    OutputStream outputStream;
                                    ZipExtractor.this.totalSize=entry.getSize();
                                    outputStream = new FileOutputStream(ZipExtractor.this.destinationPath);
                                    ZipExtractor.this.currentFileSize= BackupTask.formatSize(ZipExtractor.this.totalSize, context);
                                    mHandler.sendEmptyMessage(3);
                                    InputStream inputStream =  ZipExtractor.this.archive.getInputStream(entry);
                                    // running is checked after each read, so a dismiss stops
                                    // writing mid-entry and leaves the partial file. The outer
                                    // loop then ends too.
                                    while ((ZipExtractor.this.bytesRead = inputStream.read(ZipExtractor.this.copyBuffer)) != -1 && ZipExtractor.this.running) {
                                        outputStream.write(ZipExtractor.this.copyBuffer, 0, ZipExtractor.this.bytesRead);

                                        ZipExtractor.this.bytesExtracted=ZipExtractor.this.bytesExtracted+ZipExtractor.this.bytesRead;
                                        ZipExtractor.this.currentFileName= BackupTask.formatProgress(ZipExtractor.this.bytesExtracted, context);
                                        mHandler.sendEmptyMessage(1);
                                    }
                                    outputStream.flush();
                                    outputStream.close();
                                    inputStream.close();
                                } catch (FileNotFoundException ex) {
                                    ex.printStackTrace();
                                } catch (IOException ex) {
                                    // An I/O failure flags hasError and the loop moves on to the
                                    // next entry. Any other exception is dropped without setting
                                    // the flag.
                                    ZipExtractor.this.hasError=true;
                                }catch (Exception ex){
                                }

                            }
                        } else if(entry.getName().equalsIgnoreCase(zipListModel.getEntryName())){
                            OutputStream outputStream;
                            try{
                                ZipExtractor.this.currentFileName=zipListModel.getName();
                            }catch (Exception ex){
                                ZipExtractor.this.currentFileName=zipListModel.getEntryName();
                            }

                            mHandler.obtainMessage(0, ZipExtractor.this.currentFileName).sendToTarget();
                            ZipExtractor.this.destinationPath=ZipExtractor.this.extractDir;
                            ZipExtractor.this.destinationPath=ZipExtractor.this.destinationPath+"/"+ZipExtractor.this.currentFileName;
                            // Same containment check for a single file: if it fails, hasError is
                            // set and the scan continues.
                            if(!isInsideDir(ZipExtractor.this.extractDir, ZipExtractor.this.destinationPath)){
                                ZipExtractor.this.hasError=true;
                                continue;
                            }
                            try{
                                outputStream = new FileOutputStream(ZipExtractor.this.destinationPath);
                                ZipExtractor.this.totalSize=entry.getSize();
                                ZipExtractor.this.currentFileSize= BackupTask.formatSize(ZipExtractor.this.totalSize, context);
                                mHandler.sendEmptyMessage(3);
                                InputStream inputStream =  ZipExtractor.this.archive.getInputStream(entry);

                                while ((ZipExtractor.this.bytesRead = inputStream.read(ZipExtractor.this.copyBuffer)) != -1 && ZipExtractor.this.running) {
                                    outputStream.write(ZipExtractor.this.copyBuffer, 0, ZipExtractor.this.bytesRead);

                                    ZipExtractor.this.bytesExtracted=ZipExtractor.this.bytesExtracted+ZipExtractor.this.bytesRead;

                                    ZipExtractor.this.currentFileName= BackupTask.formatProgress(ZipExtractor.this.bytesExtracted, context);
                                    mHandler.sendEmptyMessage(1);
                                }
                                outputStream.flush();
                                outputStream.close();
                                inputStream.close();
                            }
                            catch (FileNotFoundException ex){
                                // The name match ignores case, so after a failed open the scan
                                // continues and a later entry with the same name can still be
                                // extracted.
                                ex.printStackTrace();
                                continue;
                            }
                            catch (IOException ex){
                                ZipExtractor.this.hasError=true;
                                continue;
                            }
                            // Stops after the first matching entry that was copied, so only one
                            // file is extracted in this mode.
                            break;
                        }
                    }
                    // The worker closes the archive itself before signalling, since onNegative
                    // closes it only while the worker is not alive.
                    closeArchive();
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
        // With no target directory, running is set and the worker starts here, so the Extract
        // button's guard leaves it alone.
        if(targetDir==null){
            this.running=true;
            this.extractThread.start();
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    private void closeArchive() {
        try {
            this.archive.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The separator appended to the base keeps /sdcard/outside from passing as a child of
     * /sdcard/out. A path that cannot be canonicalized counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String target) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String path = new File(target).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }
}
