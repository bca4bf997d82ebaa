/*
 * Lists the immediate children of one folder inside a RAR archive, read through a junrar Archive,
 * as FileItem rows, with folder paths separated by backslashes. loadEntries walks the file headers
 * and cuts each name down to its first component below the current path. It keeps one row per
 * distinct name, ignoring case, and sortEntries then puts folders before files. setPath chooses
 * the folder for the next loadEntries call, and the headers are fetched again on each call.
 */
package com.lannovia.archive;

import android.content.Context;

import com.lannovia.core.model.FileItem;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListLoader {
    /**
     * Made anew by each loadEntries call, so a call after setPath lists only the new folder.
     */
    private ArrayList<FileItem> results = new ArrayList<>();

    private Context context;
    private String path;
    private List<FileHeader> entries;
    private Archive provider;

    public FileListLoader(Archive provider,String path,Context context){
        this.path=path;
        this.context=context;
        this.provider=provider;
    }

    public void setPath(String path){
        this.path=path;
    }

    public ArrayList<FileItem> loadEntries(){
        this.results=new ArrayList<>();
        // Directory headers are skipped, so a folder appears only through a file stored under it
        // and an empty folder is not listed.
        this.entries=this.provider.getFileHeaders();
        for(FileHeader arxeio:entries){
            if(!arxeio.isDirectory()){
                String arxeio1;
                // Unicode headers carry their name in getFileNameW; other headers use
                // getFileNameString.
                if(arxeio.isUnicode()){
                    arxeio1=arxeio.getFileNameW();
                }else{
                    arxeio1=arxeio.getFileNameString();
                }
                int size = this.results.size();
                // At the root the name is cut at each backslash until one component is left:
                // docs\img\a.png becomes docs. Every file under docs therefore collapses into one
                // row with an empty parent path.
                if(this.path.equalsIgnoreCase("/")){
                    while (arxeio1.contains("\\")) {
                        arxeio1 = arxeio1.substring(0, arxeio1.lastIndexOf("\\"));
                    }
                    boolean teliko=false;
                    for (int i = 0; i < size; i++) {
                        if (this.results.get(i).getName().equalsIgnoreCase(arxeio1)) {
                            teliko=true;
                            break;
                        }
                    }
                    if(!teliko){
                        this.results.add(new FileItem(arxeio,arxeio1,"",context));
                    }
                }else {
                    try {
                        String fullName = arxeio1;
                        // Drops the folder path and its separator: with path docs, docs\img\a.png
                        // leaves img\a.png, which is then cut to img. A name shorter than the path
                        // plus one throws StringIndexOutOfBoundsException, and the empty catch
                        // skips that header.
                        arxeio1 =arxeio1.substring(this.path.length() + 1, arxeio1.length());
                        if(size>0){
                            while (arxeio1.contains("\\")){
                                arxeio1=arxeio1.substring(0,arxeio1.lastIndexOf("\\"));
                            }
                            boolean teliko=false;
                            for(int i=0; i<size;i++){
                                if(this.results.get(i).getName().equalsIgnoreCase(arxeio1)){
                                    teliko=true;
                                    break;
                                }
                            }
                            // The prefix test runs on the uncut name. With path docs, readme.txt
                            // reduces to e.txt but is rejected here because it does not start with
                            // docs\.
                            if(!teliko&& fullName.startsWith(this.path + "\\")){
                                this.results.add(new FileItem(arxeio,arxeio1,this.path,this.context));
                            }
                        }else if(fullName.startsWith(this.path + "\\")){
                            while (arxeio1.contains("\\")){
                                arxeio1=arxeio1.substring(0,arxeio1.lastIndexOf("\\"));
                            }
                            this.results.add(new FileItem(arxeio,arxeio1,this.path,this.context));
                        }
                    }catch (StringIndexOutOfBoundsException ex){
                    }
                }
            }
        }
        sortEntries();
        return this.results;
    }

    /**
     * A folder sorts before a file; two folders or two files compare by name, ignoring case.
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
        Collections.sort(this.results, comparator);
    }
}
