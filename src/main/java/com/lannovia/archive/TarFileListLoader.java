/*
 * Lists the immediate children of one folder inside a tar archive, plain, gzip or bzip2, as
 * FileItem rows. Each loadEntries call opens the file again and streams every entry once. It cuts
 * each name down to its first component below the current path and keeps one row per name,
 * ignoring case, then sorts folders before files by name. setPath chooses the folder for the next
 * call, and an IOException makes loadEntries return null instead of a list.
 */
package com.lannovia.archive;

import android.content.Context;

import com.lannovia.core.model.FileItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

public class TarFileListLoader {

    private ArrayList<FileItem> entries;

    private Context context;

    private String path;

    private File archiveFile;

    /**
     * Replaced by a new stream on every loadEntries call.
     */
    private TarArchiveInputStream tarStream;

    public TarFileListLoader(File archiveFile, String path, Context context){
        this.archiveFile=archiveFile;
        this.path=path;
        this.context=context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Callers must handle null. Any IOException while opening or reading is printed, and null is
     * returned in place of the rows gathered so far.
     */
    public ArrayList<FileItem> loadEntries() {
        this.entries = new ArrayList<>();
        FileInputStream fileStream = null;
        try {
            // The format is chosen by suffix only, in any case: ".tar.gz" or ".tgz" is gzip,
            // ".tar.bz2" is bzip2. Any other name is read as an uncompressed tar.
            String name = this.archiveFile.getName().toLowerCase(Locale.ROOT);
            fileStream = new FileInputStream(this.archiveFile);
            if(name.endsWith(".tar.gz") || name.endsWith(".tgz")) {
                this.tarStream = new TarArchiveInputStream(new GZIPInputStream(new BufferedInputStream(fileStream)));
            } else if (name.endsWith(".tar.bz2")) {
                this.tarStream = new TarArchiveInputStream(new BZip2CompressorInputStream(new BufferedInputStream(fileStream)));
            } else {
                this.tarStream = new TarArchiveInputStream(new BufferedInputStream(fileStream));
            }
            TarArchiveEntry tarEntry;
            // Entries are read in archive order, so the first entry met for a given name supplies
            // the TarArchiveEntry behind its row.
            while ((tarEntry = this.tarStream.getNextTarEntry()) != null) {
                int size = this.entries.size();
                String filePath = tarEntry.getName();
                // Names are made relative: "/docs/a.txt" becomes "docs/a.txt", matching the form
                // of path.
                if (filePath.startsWith("/")) {
                    filePath = filePath.substring(1, filePath.length());
                }
                // A directory name is taken to end in a slash, which is cut: "docs/img/" becomes
                // "docs/img". Unlike the RAR and ZIP listings, directory entries are listed here.
                if (tarEntry.isDirectory()) {
                    filePath = filePath.substring(0, filePath.length() - 1);
                }
                // At the root every name is cut to its first component, e.g. "docs/img" to "docs".
                // A name that is empty after the cut is not listed.
                if (this.path.equalsIgnoreCase("/")) {
                    while (filePath.contains("/")) {
                        filePath = filePath.substring(0, filePath.lastIndexOf("/"));
                    }
                    boolean predefinedFolder = false;
                    for (int i = 0; i < size; i++) {
                        if (this.entries.get(i).getName().equalsIgnoreCase(filePath)) {
                            predefinedFolder = true;
                            break;
                        }
                    }
                    if (!predefinedFolder && !filePath.equalsIgnoreCase("")) {
                        this.entries.add(new FileItem(tarEntry, filePath, "",this.context));
                    }
                } else {
                    try {
                        // With path "docs", "docs/img/a.png" gives "img/a.png" and then "img". The
                        // folder's own entry "docs" is too short for this substring and throws,
                        // and the catch-all skips it along with any other exception from this
                        // block.
                        String buffer = filePath.substring(this.path.length() + 1, filePath.length());
                        while (buffer.contains("/")) {
                            buffer = buffer.substring(0, buffer.lastIndexOf("/"));
                        }
                        // The duplicate scan matters once rows exist, because every file under
                        // "img" reduces to the same name "img".
                        if (size > 0) {
                            boolean added = false;
                            for (int i = 0; i < size; i++) {
                                if (this.entries.get(i).getName().equalsIgnoreCase(buffer)) {
                                    added = true;
                                    break;
                                }
                            }
                            // The prefix test uses filePath, whose leading slash is removed, and
                            // ends with the separator, so a sibling such as "docs2" is not listed
                            // under "docs".
                            if (!added && filePath.startsWith(this.path + "/")) {
                                this.entries.add(new FileItem(tarEntry, buffer, this.path, this.context));
                            }
                        } else if (filePath.startsWith(this.path + "/")) {
                            this.entries.add(new FileItem(tarEntry, buffer, this.path, this.context));
                        }
                    } catch (Exception e) {
                    }
                }
            }
            this.tarStream.close();
            sortEntries();
            return this.entries;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // The file is closed on every path (after tarStream.close() this does nothing).
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * A folder sorts before a file; within each group names compare ignoring case.
     */
    private void sortEntries() {
        Comparator<FileItem> comparator = new Comparator<FileItem>() {
            public int compare(FileItem listModel1, FileItem listModel2) {
                boolean folder1 = listModel1.isDirectory();
                boolean folder2 = listModel2.isDirectory();
                if (folder1 == folder2) {
                    return listModel1.getName().compareToIgnoreCase(listModel2.getName());
                }
                if (folder2) {
                    return 1;
                }
                return -1;
            }
        };
        Collections.sort(this.entries, comparator);
    }
}
