package com.ixrinix.puzzle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrinix.R;
import com.ixrinix.Setting;
import com.miraria.mobiletool.ToastUtils;

import java.util.Random;

/**
 * Shows the wallpaper file given as the Uri extra "imgBitmap", decoded at screen size and fitted
 * to the screen. A tap on it cuts it into SIZE x SIZE shuffled tiles; tapping two tiles swaps
 * them, and the user is told once every tile is back in its place.
 */
public class PuzzleImgActivity extends Activity {

	/** Tiles on each side of the puzzle. */
	static final int SIZE = 3;

	TextView hint;

	GridView grid;

	TileAdapter adapter;

	Bitmap[] tiles;

	/** order[cell] is the tile shown in that cell; the puzzle is solved when order[i] == i. */
	int[] order;

	/** The cell tapped first, waiting for the cell it swaps with, or -1. */
	int picked = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the Uri's path is used, so the extra must point at a local file.
		Uri uri = getIntent().getParcelableExtra("imgBitmap");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(Setting.getBmpFromFile(uri.getPath(), dm.widthPixels, dm.heightPixels));
		setContentView(image);
		ToastUtils.showToast(this, R.string.puzzle_start);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tiles are cut from the bitmap decoded at screen size, not from the file
				// itself.
				startPuzzle(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
			}
		});
	}

	/**
	 * Cuts the picture into tiles, shuffles them (never into the solved order) and shows them in
	 * a grid under a hint.
	 */
	void startPuzzle(Bitmap bitmap) {
		// Integer division drops the remainder: a 1081x1920 picture gives 360x640 tiles, and its
		// last pixel column is never shown.
		int w = bitmap.getWidth() / SIZE, h = bitmap.getHeight() / SIZE;
		tiles = new Bitmap[SIZE * SIZE];
		order = new int[SIZE * SIZE];
		for (int i = 0; i < tiles.length; i++) {
			// Tile i is column i % SIZE and row i / SIZE, numbered row by row: in 3x3, tile 5 is
			// column 2, row 1.
			tiles[i] = Bitmap.createBitmap(bitmap, i % SIZE * w, i / SIZE * h, w, h);
			order[i] = i;
		}
		Random random = new Random();
		// Fisher-Yates shuffle, repeated while it lands on the solved order. With 9 tiles that
		// happens once in 9! = 362880 tries.
		while (isSolved()) {
			for (int i = order.length - 1; i > 0; i--) {
				swap(i, random.nextInt(i + 1));
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		hint = new TextView(this);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 8, 0, 8);
		hint.setText(R.string.puzzle_hint);
		layout.addView(hint);
		// Tiles keep the picture's shape; the grid fits the screen's width and 4/5 of its height,
		// which leaves room for the hint.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080x1920 screen with 360x640 tiles gives min(1080 / 1080, 1536 / 1920) =
		// 0.8.
		float scale = Math.min(dm.widthPixels / (float) (SIZE * w), dm.heightPixels * 0.8f / (SIZE * h));
		grid = new GridView(this);
		grid.setNumColumns(SIZE);
		grid.setColumnWidth((int) (w * scale));
		// NO_STRETCH keeps each column at the scaled tile width.
		grid.setStretchMode(GridView.NO_STRETCH);
		// With a transparent selector, the orange frame is the only mark of the picked cell.
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new TileAdapter((int) (h * scale));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int cell, long id) {
				tap(cell);
			}
		});
		// The grid is exactly as wide as the rounded-down columns, so no gap is left beside them.
		layout.addView(grid, new LinearLayout.LayoutParams(SIZE * (int) (w * scale), ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	/**
	 * The first tap picks a cell, the second swaps it with the cell tapped. Taps after the puzzle
	 * is solved do nothing.
	 */
	void tap(int cell) {
		if (isSolved()) {
			return;
		}
		if (picked < 0) {
			picked = cell;
		} else {
			// A second tap on the picked cell swaps it with itself, which only clears the pick.
			swap(picked, cell);
			picked = -1;
		}
		// Redraws every cell: two tiles may have moved and the frame moves or goes away.
		adapter.notifyDataSetChanged();
		if (isSolved()) {
			hint.setText(R.string.puzzle_solved);
			ToastUtils.showToast(this, R.string.puzzle_solved);
		}
	}

	void swap(int a, int b) {
		int t = order[a];
		order[a] = order[b];
		order[b] = t;
	}

	/**
	 * This is also true of the unshuffled order, which is what starts the shuffle loop in
	 * startPuzzle.
	 */
	boolean isSolved() {
		for (int i = 0; i < order.length; i++) {
			if (order[i] != i) {
				return false;
			}
		}
		return true;
	}

	/** One ImageView per cell, showing the tile in that cell; the picked cell is framed. */
	class TileAdapter extends BaseAdapter {
		int tileHeight;

		TileAdapter(int tileHeight) {
			this.tileHeight = tileHeight;
		}

		@Override
		public int getCount() {
			return order.length;
		}

		@Override
		public Object getItem(int cell) {
			return tiles[order[cell]];
		}

		@Override
		public long getItemId(int cell) {
			return cell;
		}

		@Override
		public View getView(int cell, View view, ViewGroup parent) {
			// A recycled view keeps its scale type, padding and height, so only the image and
			// frame are set per cell.
			ImageView tile = (ImageView) view;
			if (tile == null) {
				tile = new ImageView(PuzzleImgActivity.this);
				tile.setScaleType(ImageView.ScaleType.FIT_XY);
				tile.setPadding(3, 3, 3, 3);
				tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileHeight));
			}
			tile.setImageBitmap(tiles[order[cell]]);
			// The orange background shows through the 3-pixel padding as a frame.
			tile.setBackgroundColor(cell == picked ? 0xffff8800 : Color.TRANSPARENT);
			return tile;
		}
	}
}
