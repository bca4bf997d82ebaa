/*
 * Lists the immediate children of one folder inside an open ZipFile as FileItem rows, with folder
 * paths separated by slashes. loadEntries enumerates every file entry, strips a leading slash and
 * cuts the name down to its first component below the current path. It keeps one row per name,
 * ignoring case, and sortEntries puts folders before files. setPath chooses the folder for the
 * next call, and each call enumerates the archive again.
 */
package com.lannovia.archive;

import android.content.Context;

import com.lannovia.core.model.FileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileListLoader {

    private Enumeration<? extends ZipEntry> entryEnumeration;

    private ZipEntry currentEntry;

    private ArrayList<FileItem> entries;

    private Context context;

    private ZipFile zipFile;

    private String path,currentName;

    /**
     * Row count taken before each entry; it bounds the duplicate scan.
     */
    int entryCount=0;

    public ZipFileListLoader(ZipFile zipFile, String path, Context context){
        this.zipFile=zipFile;
        this.path=path;
        this.context=context;
    }

    public void setPath(String path){
        this.path=path;
    }

    /**
     * Directory entries are skipped in both branches, so an empty folder is not listed.
     */
    public ArrayList<FileItem> loadEntries(){
        this.entries=new ArrayList<>();
        this.entryEnumeration = this.zipFile.entries();
        if(this.path.equalsIgnoreCase("/")){
            boolean predefinedFolder;
            while (this.entryEnumeration.hasMoreElements()){
                this.currentEntry= this.entryEnumeration.nextElement();
                if(!this.currentEntry.isDirectory()){
                    this.currentName=this.currentEntry.getName();
                    entryCount=this.entries.size();
                    String buffer=this.currentName;
                    // A leading slash is stripped here and in the non-root branch.
                    if(buffer.startsWith("/")) {
                        buffer=buffer.substring(1, buffer.length());
                    }
                    // "docs/img/a.png" becomes "docs", so every file under docs collapses into one
                    // row whose parent path is empty.
                    buffer=topLevelPath(buffer);
                    predefinedFolder=false;
                    for(int i=0;i<entryCount;i++){
                        if(this.entries.get(i).getName().equalsIgnoreCase(buffer)){
                            predefinedFolder=true;
                            break;
                        }
                    }
                    if(!predefinedFolder){
                        // The row receives the entry's full name, leading slash included,
                        // alongside the shortened name and the size.
                        this.entries.add(new FileItem("",buffer,this.currentEntry.getName(),this.currentEntry.getSize(),this.context,this.currentEntry));
                    }
                }
            }
        }else{
            boolean predefinedFolder;
            while (this.entryEnumeration.hasMoreElements()){
                this.currentEntry= this.entryEnumeration.nextElement();
                if(!this.currentEntry.isDirectory()){
                    this.currentName=this.currentEntry.getName();
                    if(this.currentName.startsWith("/")) {
                        this.currentName=this.currentName.substring(1);
                    }
                    try {
                        this.entryCount=this.entries.size();
                        // With path "docs", "docs/img/a.png" gives "img/a.png" and then "img". A
                        // name shorter than the path plus one, such as "abc", throws, and the
                        // catch-all skips it.
                        String buffer=this.currentName.substring(this.path.length()+1,this.currentName.length());
                        buffer=topLevelPath(buffer);
                        if(this.entryCount>0){
                            predefinedFolder=false;
                            for(int i=0;i<entryCount;i++){
                                if(this.entries.get(i).getName().equalsIgnoreCase(buffer)){
                                    predefinedFolder=true;
                                    break;
                                }
                            }
                            // A name already listed skips the prefix test and the add.
                            if(predefinedFolder){
                                continue;
                            }
                            // The prefix test rejects siblings: "docs2/a.txt" under "docs" reduces
                            // to an empty name and fails this test.
                            if(this.currentName.startsWith(this.path + "/")){
                                this.entries.add(new FileItem(this.path,buffer,this.currentEntry.getName(),this.currentEntry.getSize(),this.context,this.currentEntry));
                            }
                        }else if(this.currentName.startsWith(this.path + "/")){
                            this.entries.add(new FileItem(this.path,buffer,this.currentEntry.getName(),this.currentEntry.getSize(),this.context,this.currentEntry));
                        }
                    }catch (Exception e){
                    }
                }
            }
        }
        sortEntries();
        return this.entries;
    }

    /**
     * Cuts at the last slash recursively until none is left: "a/b/c" becomes "a/b" and then "a". A
     * name that begins with a slash reduces to an empty string.
     */
    private String topLevelPath(String entryName){
        if(entryName.contains("/")){
            return topLevelPath(entryName.substring(0,entryName.lastIndexOf("/")));
        }
        return entryName;
    }
    /**
     * A folder sorts before a file; within each group names compare ignoring case.
     */
    private void sortEntries(){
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
        Collections.sort(this.entries,comparator);
    }
}
