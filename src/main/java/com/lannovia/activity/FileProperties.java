/*
 * Shows the properties of the files picked in the main screen's current panel, one file at a time,
 * on two swipeable pages: a pie chart and a details list. Static fields carry state between the
 * activity and its static nested fragments: the selected list, the index of the file being shown,
 * the summed size, and the chart and size views. When the chart page's view is created, a
 * background task walks the current file or folder to sum its size. It then fills the chart and
 * refreshes the size text on the details page. The toolbar arrows move the index and rebuild the
 * pager so both pages read the new file.
 */
package com.lannovia.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovia.about.CurrentFolderHolder;
import com.lannovia.about.FileGridFragment;
import com.lannovia.about.FileListFragment;
import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.analytics.EventLogger;
import com.lannovia.core.common.AppState;
import com.lannovia.core.model.FileItem;
import com.lannovia.core.base.SystemBarManager;
import com.lannovia.explorer.ultimate.R;
import com.extra.libs.PagerSlidingTabStrip;
import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.p;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.e.e;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class FileProperties extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FilePagerAdapter adapter;
    private static PieChart pieChart;
    /**
     * Colours applied to the chart data set, one per slice in entry order: storage first, then the
     * selected file.
     */
    private static int[] chartColors = {Color.rgb(81, 171, 56), Color.rgb(255, 93, 61)};
    /**
     * Running byte total that accumulateSize adds to, so it must be zeroed before each walk.
     */
    private static long totalSize;
    private static File currentFile;
    /**
     * Index into fileList of the file both pages describe; it is static so the static fragments
     * can read it.
     */
    private static int currentIndex;
    private static TextView sizeText;
    private static ArrayList<FileItem> fileList;
    /**
     * Count of selected items, set by loadFileList and used to bound the right arrow.
     */
    private int fileCount;
    private String screenName = "File Properties Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_storage_analysis);
        //tracking for analytics
        AnalyticsTracker.trackScreenView(this, screenName);
        //adding da user action
        EventLogger.logEvent(this, " Screen File Properties");
        // Reset because a static index would otherwise keep its value from an earlier instance of
        // this screen.
        currentIndex = 0;
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.graph_ind);
        viewPager = (ViewPager) findViewById(R.id.graph_pager);
        toolbar = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.drawable.graph_analysis_hd);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppState.colorStyle));
        getSupportActionBar().setTitle(R.string.properties);
        // Must run before the title line below, which reads the first item and so relies on at
        // least one selected item.
        loadFileList();
        getSupportActionBar().setTitle("  " + fileList.get(0).getName());
        adapter = new FilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setBackgroundColor(AppState.colorStyle);
        tabStrip.setBackgroundColor(AppState.colorStyle);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file_properties, menu);
        // A single file hides both arrows; otherwise only the arrow that would step past an end is
        // hidden. With three files, index 0 hides left and index 2 hides right.
        if (fileList.size() == 1) {
            //diable hide buttons
            menu.findItem(R.id.left).setVisible(false);
            menu.findItem(R.id.right).setVisible(false);
        } else {
            if (currentIndex == 0) {
                menu.findItem(R.id.left).setVisible(false);
            } else if (currentIndex == fileCount - 1) {
                menu.findItem(R.id.right).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.left:
                // Moves back only while a previous item exists; index 0 leaves everything
                // unchanged.
                if (currentIndex - 1 > -1) {
                    getSupportActionBar().setTitle("  " + fileList.get(--currentIndex).getName());
                    // Installing a fresh adapter makes the pager set up its pages again, and both
                    // pages read currentIndex when their views are created.
                    adapter = new FilePagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                    tabStrip.setViewPager(viewPager);
                }
                break;
            case R.id.right:

                // With fileCount 3, index 2 stops here because 3 is not less than 3.
                if (currentIndex + 1 < fileCount) {
                    getSupportActionBar().setTitle("  " + fileList.get(++currentIndex).getName());
                    adapter = new FilePagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);
                    tabStrip.setViewPager(viewPager);
                }
                break;
            default:
                break;

        }
        // Re-runs onCreateOptionsMenu so arrow visibility matches the new index.
        invalidateOptionsMenu();

        return true;

    }

    @Override
    public void onResume() {
        super.onResume();
        applySystemBarPadding();
    }

    /**
     * From KitKat on, tints the status bar, and the navigation bar if the device has one, with the
     * app colour. It pads the main layout by their heights so content sits between them.
     */
    private void applySystemBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarManager tintManager = new SystemBarManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(AppState.colorStyle);
            boolean hasNavigationBar = tintManager.getConfig().hasNavigationBar();

            if (hasNavigationBar) {
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setNavigationBarTintColor(AppState.colorStyle);
            }

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main);
            mainLayout.setBackgroundColor(AppState.colorStyle);
            mainLayout.setPadding(0, getStatusBarHeight(), 0, hasNavigationBar ? getNavigationBarHeight() : 0);
        }
    }

    /**
     * Looks up the platform's dimension by name; if it is absent the identifier is 0 and the
     * height stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight but for the navigation bar; 0 when the resource is absent.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static class PieChartFragment extends Fragment {

        public PieChartFragment() {
            super();
            // Zeroes the shared total before this page's task starts accumulating into it.
            totalSize = 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_pie_chart_analysis, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            pieChart = (PieChart) view.findViewById(R.id.chart2);
            pieChart.setHoleColor(getResources().getColor(R.color.semi_white30));
            pieChart.setHoleRadius(40);
            pieChart.setDescription("");
            pieChart.setDrawYValues(true);
            pieChart.setDrawCenterText(true);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setRotationAngle(0);
            pieChart.setDrawXValues(true);
            pieChart.setRotationEnabled(true);
            pieChart.setUsePercentValues(true);
            pieChart.setCenterText("");
            // Starts the background size walk; pieChart must already be assigned above, because
            // the task's callbacks use it.
            loadChartData();
        }
    }

    public static class DetailsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_file_properties, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView fileName = (TextView) view.findViewById(R.id.fname);
            TextView filePath = (TextView) view.findViewById(R.id.fpath);
            TextView parentDir = (TextView) view.findViewById(R.id.fparpath);
            // Kept in a static field so the chart task can update the size once it finishes
            // summing.
            sizeText = (TextView) view.findViewById(R.id.fsize);
            TextView hiddenFolder = (TextView) view.findViewById(R.id.fhidden);
            TextView isRead = (TextView) view.findViewById(R.id.fread);
            TextView isExecutable = (TextView) view.findViewById(R.id.faccess);
            TextView isWrite = (TextView) view.findViewById(R.id.fwrite);
            // Reads the item at the shared index, so this page follows the arrows in the toolbar.
            File fileObj = fileList.get(currentIndex).getFile();
            fileName.setText(fileObj.getName());
            filePath.setText(fileObj.getAbsolutePath());
            parentDir.setText(fileObj.getParent());

            if (fileObj.isHidden()) {
                hiddenFolder.setText("YES");
            } else {
                hiddenFolder.setText("No");
            }

            if (fileObj.canRead()) {
                isRead.setText("Yes");
            } else {
                isRead.setText("NO");
            }

            if (fileObj.canExecute()) {
                isExecutable.setText("Yes");
            } else {
                isExecutable.setText("No");
            }

            if (fileObj.canWrite()) {
                isWrite.setText("Yes");
            } else {
                isWrite.setText("No");
            }

            // Shows whatever total exists at this point, possibly before the walk ends;
            // updateChart writes it again when the sum is ready.
            sizeText.setText(formatSize(totalSize));
        }
    }

    private static void loadChartData() {
        // onPreExecute hides the chart on the main thread, doInBackground sums sizes off it, and
        // onPostExecute hands the result to updateChart back on the main thread.
        new AsyncTask<Void, Void, p>() {
            // Labels and entries are built in the same order, so label i names entry i.
            ArrayList<String> labels;
            ArrayList<l> entries;

            {
                labels = new ArrayList<String>();
                entries = new ArrayList<l>();
            }

            @Override
            protected p doInBackground(Void... arg0) {
                return buildChartData(arg0);
            }

            @Override
            protected void onPostExecute(p result) {
                updateChart(result);
            }

            protected void updateChart(p data) {
                // Called from onPostExecute, so the base post-execute step still runs before the
                // chart is filled.
                super.onPostExecute(data);
                pieChart.setData(data);
                pieChart.a((com.github.mikephil.charting.e.c_2[]) null);
                // Makes visible again the chart that onPreExecute hid.
                pieChart.setVisibility(View.VISIBLE);
                pieChart.invalidate();
                pieChart.a(1500, 1500);
                e chartLegend = pieChart.getLegend();
                chartLegend.a(e.b_2.RIGHT_OF_CHART);
                chartLegend.a(7f);
                chartLegend.b(5f);
                // sizeText is only set once the details page has built its view; any exception
                // here, such as when it has not, is ignored.
                try {
                    sizeText.setText(formatSize(totalSize));
                } catch (Exception ex) {
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pieChart.setVisibility(View.GONE);
            }

            protected p buildChartData(Void... arg) {

                // First entry, at x index 0, is the total space of the external storage directory.
                entries.add(new com.github.mikephil.charting.a.c_2(
                        Environment.getExternalStorageDirectory().getTotalSpace(), 0));
                // Stored statically because computeTotalSize and accumulateSize read this field
                // rather than taking a parameter.
                currentFile = fileList.get(currentIndex).getFile();
                if (currentFile.isFile()) {
                    // Adds the walk onto the zeroed total, then stores the result back.
                    totalSize = computeTotalSize();
                    entries.add(new com.github.mikephil.charting.a.c_2(totalSize, 1));
                } else {
                    totalSize = computeTotalSize();
                    entries.add(new com.github.mikephil.charting.a.c_2(totalSize, 1));
                }
                labels.add("SD Card");
                labels.add(currentFile.getName());

                // The data set takes both entries, and the returned data object pairs it with the
                // labels.
                com.github.mikephil.charting.a.q dataSet = new com.github.mikephil.charting.a.q(entries, "");
                dataSet.a(4f);
                dataSet.a(chartColors);
                return new p(labels, dataSet);
            }
        }.execute();
    }

    /**
     * Sums currentFile into totalSize and returns the new total. Any exception during the walk
     * makes it return 0, which the caller then stores as the total.
     */
    private static long computeTotalSize() {

        long sizes = 0;
        try {
            accumulateSize(currentFile);
            sizes = totalSize;
        } catch (Exception e1) {
        }
        return sizes;
    }

    /**
     * Adds each regular file's length to totalSize, recursing into subfolders. A folder whose
     * listFiles call returns an empty array adds nothing.
     */
    private static void accumulateSize(File file) {
        if (file.isFile()) {
            totalSize = totalSize + file.length();
        } else {
            // If listFiles returns null, reading its length throws here. The exception reaches
            // computeTotalSize, which returns 0.
            if (file.isDirectory() && file.listFiles().length != 0) {
                File[] fileList = file.listFiles();
                for (int index = 0; index < fileList.length; index++) {
                    if (fileList[index].isFile()) {
                        totalSize = totalSize + fileList[index].length();
                    } else {
                        accumulateSize(fileList[index]);
                    }
                }
            }
        }

    }

    /**
     * Picks the selection source from the main screen's active panel (0, 1 or 2), but only when
     * that panel's long-click flag is set. In any other case the list stays empty and fileCount is
     * 0.
     */
    private ArrayList<FileItem> loadFileList() {
        fileList = new ArrayList<FileItem>();
        switch (MainActivity.currentPanelIndex()) {
            case 0:
                if (AppState.longClickFlags[0]) {
                    fileList = CurrentFolderHolder.getSelectedItems();
                }
                break;
            case 1:
                if (AppState.longClickFlags[1]) {
                    fileList = FileListFragment.getSelectedItems();
                }
                break;
            case 2:
                if (AppState.longClickFlags[2]) {
                    fileList = FileGridFragment.getSelectedItems();
                }
                break;
            default:
                break;


        }
        fileCount = fileList.size();
        return fileList;
    }

    /**
     * Picks the largest unit the size strictly exceeds and divides by it. For example, 2048 bytes,
     * if below the MB threshold, exceeds 1024 and gives kbFormat applied to 2.0. Exactly 1024
     * bytes falls through to the byte format.
     */
    private static String formatSize(long size) {

        String s = "";
        double kb = 1024;

        if (size > AppState.gbThreshold) {
            double fileSize = size;

            s = String.format(AppState.gbFormat, fileSize / AppState.gbThreshold);
        } else if (size > AppState.mbThreshold) {
            double fileSize = size;

            s = String.format(AppState.mbFormat, fileSize / AppState.mbThreshold);
        } else if (size > kb) {
            double fileSize = size;

            s = String.format(AppState.kbFormat, fileSize / kb);
        } else {
            double fileSize = size;

            s = String.format(AppState.byteFormat, fileSize);
        }
        return s;
    }

    /**
     * Serves two fixed pages: position 0 is the pie chart and position 1 the details, with titles
     * indexed the same way.
     */
    private class FilePagerAdapter extends FragmentPagerAdapter {
        String[] titles;

        {
            titles = new String[]{"PIE CHART", "DETAILS"};
        }

        public FilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position other than 0 or 1; getCount keeps the pager to those
            // two.
            Fragment selectedFragment = null;
            switch (position) {
                case 0:
                    selectedFragment = new PieChartFragment();
                    break;
                case 1:
                    selectedFragment = new DetailsFragment();
                    break;
                default:
                    break;
            }

            return selectedFragment;
        }

        @Override
        public int getCount() {
            // Must match the length of titles, since getPageTitle indexes that array directly.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
