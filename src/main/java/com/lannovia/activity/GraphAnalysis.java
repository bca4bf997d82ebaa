/*
 * Charts how storage space splits across seven file categories, using the byte totals in
 * FavoriteStore's static size fields. A ViewPager with a tab strip shows a bar chart page at
 * position 0 and a pie chart page at every other position; the number of tabs and their titles
 * come from the graph_titles array. Once its view exists, each fragment stores its chart in a
 * static field, configures it and calls the matching static populate method, which draws into that
 * field. The populate method must therefore run only after that assignment. The bars show
 * megabytes and the pie shows shares of the total.
 */
package com.lannovia.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannovia.analytics.AnalyticsTracker;
import com.lannovia.core.common.AppState;
import com.lannovia.core.base.SystemBarManager;
import com.lannovia.explorer.ultimate.R;
import com.lannovia.storage.FavoriteStore;
import com.extra.libs.PagerSlidingTabStrip;
import com.github.mikephil.charting.a.l;
import com.github.mikephil.charting.a.p;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.e.e;

import java.util.ArrayList;

public class GraphAnalysis extends BaseActivity {

	/**
	 * Seven colours, the same count as the categories each populate method builds; both methods
	 * pass this array to their data sets.
	 */
	private static int[] chartColors = { Color.rgb(102, 102, 102), Color.rgb(81, 171, 56), Color.rgb(199, 75, 70),
			Color.rgb(255, 93, 61), Color.rgb(63, 159, 224), Color.rgb(81, 97, 188), Color.rgb(42, 109, 130) };

	private Activity activity;

	/**
	 * Static so the static populate methods can reach the charts. Each fragment assigns its chart
	 * before calling populate, and a chart stays null until its fragment's view exists. onDestroy
	 * lets them go, so they do not keep a finished screen alive.
	 */
	private static PieChart pieChart;
	private static BarChart barChart;
	private PagerSlidingTabStrip tabStrip;
	private android.support.v7.app.ActionBar actionBar;
	private GraphAnalysis.GraphPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private Toolbar toolbar;

	private String screenName = "Storage Analysis Screen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_analysis);

		activity = this;
		AnalyticsTracker.trackScreenView(this, screenName);

		toolbar = (Toolbar) findViewById(R.id.toolbar_top);

		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setTitle("   " + getString(R.string.graph_stats));
		actionBar.setIcon(R.drawable.graph_analysis_hd);
		actionBar.setBackgroundDrawable(new ColorDrawable(AppState.colorStyle));

		viewPager = (ViewPager) findViewById(R.id.graph_pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.graph_ind);
		// GraphPagerAdapter reads graph_titles through this activity's resources in its
		// constructor.
		pagerAdapter = new GraphAnalysis.GraphPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.setBackgroundColor(AppState.colorStyle);
		tabStrip.setBackgroundColor(AppState.colorStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the padding follows the orientation the display has at that
		// moment.
		applyWindowPadding();
	}

	@Override
	protected void onDestroy() {
		pieChart = null;
		barChart = null;
		super.onDestroy();
	}

	/**
	 * From KitKat on, tints the status bar and any navigation bar with AppState.colorStyle and
	 * pads the root layout by their heights; the layout background gets the same colour so the
	 * padded strips match.
	 */
	private void applyWindowPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarManager tintManager = new SystemBarManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(AppState.colorStyle);
			boolean navEnabled = tintManager.getConfig().hasNavigationBar();
			if (navEnabled) {
				tintManager.setNavigationBarTintEnabled(true);
				tintManager.setNavigationBarTintColor(AppState.colorStyle);
			}
			LinearLayout layout = (LinearLayout) findViewById(R.id.main);
			// In portrait the navigation bar inset goes at the bottom, otherwise on the right edge.
			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				layout.setPadding(0, getStatusBarHeight(), 0, navEnabled ? getNavigationBarHeight() : 0);
			} else {
				// A square display (ORIENTATION_SQUARE) also lands here and gets the right-edge
				// inset, like landscape.
				layout.setPadding(0, getStatusBarHeight(), navEnabled ? getNavigationBarHeight() : 0, 0);
			}
			layout.setBackgroundColor(AppState.colorStyle);
		}
	}

	/**
	 * Decides from the default display's pixel sizes: 1080x1920 gives portrait, 1920x1080
	 * landscape, and equal sides square. It goes through the activity field, so it needs onCreate
	 * to have run.
	 */
	public int getOrientation() {
		Display mDisp = activity.getWindowManager().getDefaultDisplay();
		int screenOrientation = mDisp.getWidth() == mDisp.getHeight() ? Configuration.ORIENTATION_SQUARE
				: mDisp.getWidth() < mDisp.getHeight() ? Configuration.ORIENTATION_PORTRAIT
						: Configuration.ORIENTATION_LANDSCAPE;

		return screenOrientation;
	}

	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private int getNavigationBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Fragments must be static classes with a no-argument constructor so the framework can
	 * recreate them, so this one reaches the chart only through the static barChart field and
	 * populateBarChart.
	 */
	public static class BarChartFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_bar_graph_analysis, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// Assigned before populateBarChart runs, since that method draws into whatever
			// barChart holds.
			barChart = (BarChart) view.findViewById(R.id.chart1);
			barChart.setDrawYValues(false);
			// populateBarChart converts the FavoriteStore sizes (bytes) to MB.
			barChart.setUnit(" MB");
			barChart.setDescription("");
			barChart.setDrawYValues(true);
			barChart.setMaxVisibleValueCount(60);
			barChart.set3DEnabled(false);
			barChart.setPinchZoom(false);
			barChart.setDrawBarShadow(false);
			barChart.setDrawVerticalGrid(false);
			barChart.setDrawHorizontalGrid(false);
			barChart.setDrawGridBackground(false);
			barChart.setEnabled(false);
			com.github.mikephil.charting.e.l xLabels = barChart.getXLabels();
			xLabels.a(com.github.mikephil.charting.e.l.a_2.BOTTOM);
			xLabels.a(true);
			xLabels.a(0);
			barChart.setDrawYLabels(false);
			barChart.setDrawLegend(false);
			populateBarChart();
			barChart.a(2500);

		}
	}

	/**
	 * Mirrors BarChartFragment, but fills the static pieChart field and calls populatePieChart.
	 */
	public static class PieChartFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_pie_chart_analysis, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			pieChart = (PieChart) view.findViewById(R.id.chart2);
			pieChart.setHoleColor(getResources().getColor(R.color.semi_white30));
			pieChart.setHoleRadius(40f);
			pieChart.setDescription("");
			pieChart.setDrawYValues(true);
			pieChart.setDrawCenterText(true);
			pieChart.setDrawHoleEnabled(true);
			pieChart.setRotationAngle(0);
			pieChart.setDrawXValues(true);
			pieChart.setRotationEnabled(true);
			// Slices show shares of the total rather than raw byte counts: if only music (3 GB)
			// and photos (1 GB) are non-zero, they read 75% and 25%.
			pieChart.setUsePercentValues(true);
			pieChart.setCenterText("");
			populatePieChart();
			pieChart.a(1500, 1500);

			e chartLegend = pieChart.getLegend();
			chartLegend.a(e.b_2.RIGHT_OF_CHART);
			chartLegend.a(7f);
			chartLegend.b(5f);
		}
	}

	/**
	 * Each bar value is a FavoriteStore byte total divided by 1024*1024, paired with the integers
	 * 0 to 6 in the order of the xVals labels; 5,242,880 bytes of music gives 5.0, shown with the
	 * " MB" unit.
	 */
	private static void populateBarChart() {
		float megabyte = 1024f * 1024f;

		ArrayList<com.github.mikephil.charting.a.c_2> valsComp1 = new ArrayList<com.github.mikephil.charting.a.c_2>();
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.musicSize / megabyte, 0));
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.appsSize / megabyte, 1));
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.photosSize / megabyte, 2));
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.videosSize / megabyte, 3));
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.docsSize / megabyte, 4));
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.zipsSize / megabyte, 5));
		valsComp1.add(new com.github.mikephil.charting.a.c_2(FavoriteStore.otherFilesSize / megabyte, 6));

		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("Music");
		xVals.add("Apps");
		xVals.add("Photos");
		xVals.add("Videos");
		xVals.add("Docs");
		xVals.add("Zips");
		xVals.add("Unknown");

		com.github.mikephil.charting.a.b_2 set1 = new com.github.mikephil.charting.a.b_2(valsComp1, "Data Set");
		set1.a(chartColors);

		ArrayList<com.github.mikephil.charting.a.b_2> dataSets = new ArrayList<com.github.mikephil.charting.a.b_2>();
		dataSets.add(set1);

		com.github.mikephil.charting.a.a_2 data = new com.github.mikephil.charting.a.a_2(xVals, dataSets);
		// Needs barChart to have been assigned by BarChartFragment; invalidate then redraws the
		// view with the new data.
		barChart.setData(data);
		barChart.invalidate();
	}

	/**
	 * Uses the same seven categories and labels as populateBarChart but the raw byte totals, since
	 * the fragment's percent setting turns them into shares and the unit does not matter.
	 */
	public static void populatePieChart() {
		ArrayList<l> yVals1 = new ArrayList<l>();
		yVals1.add(new l(FavoriteStore.musicSize, 0));
		yVals1.add(new l(FavoriteStore.appsSize, 1));
		yVals1.add(new l(FavoriteStore.photosSize, 2));
		yVals1.add(new l(FavoriteStore.videosSize, 3));
		yVals1.add(new l(FavoriteStore.docsSize, 4));
		yVals1.add(new l(FavoriteStore.zipsSize, 5));
		yVals1.add(new l(FavoriteStore.otherFilesSize, 6));

		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("Music");
		xVals.add("Apps");
		xVals.add("Photos");
		xVals.add("Videos");
		xVals.add("Docs");
		xVals.add("Zips");
		xVals.add("Unknown");

		com.github.mikephil.charting.a.q dataSet = new com.github.mikephil.charting.a.q(yVals1, "");
		dataSet.a(4f);

		dataSet.a(chartColors);

		p data = new p(xVals, dataSet);
		// Needs pieChart to have been assigned by PieChartFragment before this call.
		pieChart.setData(data);
		pieChart.a((com.github.mikephil.charting.e.c_2[]) null);
		pieChart.invalidate();
	}

	/**
	 * Not static because the constructor reads graph_titles through the enclosing activity's
	 * getResources.
	 */
	private class GraphPagerAdapter extends FragmentPagerAdapter {

		String[] titles;

		public GraphPagerAdapter(FragmentManager fm) {
			super(fm);
			titles = getResources().getStringArray(R.array.graph_titles);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the bar chart; every other position, including any beyond the second
			// title, gets a new pie chart fragment.
			switch (position) {
			case 0:
				return new BarChartFragment();
			default:
				return new PieChartFragment();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after super.onBackPressed finishes the activity, so the custom slide
		// animations replace the default closing transition.
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
	}
}
