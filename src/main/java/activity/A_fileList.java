/*
 * Shows the files (not subfolders) in the app's folder under the public Downloads directory, and
 * lets the user open them in another app or delete them. getDir fills two parallel lists, item
 * (names shown in the list) and path (full paths), so one list position indexes both; tap, long
 * press, select-all and delete all look paths up by position. The list is in multiple-choice mode,
 * so checked rows persist until the adapter is rebuilt. After a delete, and on restart,
 * onCreate(null) runs again to redo the layout and reread the folder.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.zalritia.R;

public class A_fileList extends ListActivity implements OnClickListener {

	/**
	 * Display names handed to the ArrayAdapter; getDir replaces it on every reload.
	 */
	private List<String> item = null;
	/**
	 * Full paths kept in the same order as item, so path.get(position) is the file behind list row
	 * position.
	 */
	private List<String> path = new ArrayList<String>();

	/**
	 * Folder listed and used by openFile to rebuild a file's path from its name alone.
	 */
	private String root = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/"
			+ Environment.DIRECTORY_DOWNLOADS
			+ "/zalritia/";

	private ListView listView = null;

	/**
	 * Next value select-all will apply; starts true so the first press checks every row.
	 */
	private Boolean allchk = true;

	/**
	 * Together with flagP, tracks a pending first tap for the 500 ms double-tap window.
	 */
	private Boolean flag = false;
	/**
	 * Position of the pending first tap, or -1 when none is pending.
	 */
	private int flagP = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_filelist);

		// Sizes below are fractions of the screen width in pixels, so the header scales with the
		// device.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		TextView file_t = (TextView) findViewById(R.id.file_t);
		// Width/20 is integer division and dividing by density turns it into dp, so the text is
		// about width/20 px; for 1080 px at density 3: 1080/20=54, 54/3=18 dp.
		file_t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (dm.widthPixels
				/ 20 / dm.density));
		// For a 1080 px screen this gives a 120 px header.
		file_t.getLayoutParams().height = dm.widthPixels / 9;

		((RelativeLayout) findViewById(R.id.file_lay_tit)).getLayoutParams().height = dm.widthPixels / 9;

		FrameLayout fr = (FrameLayout) findViewById(R.id.fl_lay_1);
		fr.getLayoutParams().width = dm.widthPixels / 6;
		fr.setOnClickListener(this);

		fr = (FrameLayout) findViewById(R.id.fl_lay_2);
		fr.getLayoutParams().width = dm.widthPixels / 7;
		fr.setOnClickListener(this);

		fr = (FrameLayout) findViewById(R.id.file_fr_home);
		fr.getLayoutParams().width = dm.widthPixels / 11;
		fr.setOnClickListener(this);

		fr = (FrameLayout) findViewById(R.id.file_fr_pc);
		fr.getLayoutParams().width = dm.widthPixels / 11;
		fr.setOnClickListener(this);

		// One square size shared by both icons, e.g. 72 px on a 1080 px screen.
		int size = dm.widthPixels / 15;
		ImageView icon = (ImageView) findViewById(R.id.file_home);
		icon.getLayoutParams().width = size;
		icon.getLayoutParams().height = size;

		icon = (ImageView) findViewById(R.id.file_pc);
		icon.getLayoutParams().width = size;
		icon.getLayoutParams().height = size;

		String state = Environment.getExternalStorageState();
		// With storage unmounted the list is never filled, so path stays empty and no row can be
		// acted on.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, "사용 가능한 저장소 찾을 수 없습니다.", Toast.LENGTH_SHORT)
					.show();
		} else {
			File f = new File(root);
			// Creating the folder before the first listing lets a fresh install show an empty
			// list.
			if (!f.exists()) {
				f.mkdir();
			}
			getDir(root);
		}
	}

	/**
	 * Rebuilds both lists from scratch, so rows and checks from an earlier listing are dropped,
	 * then wires the long-press menu and sets a new adapter.
	 */
	@SuppressWarnings("deprecation")
	private void getDir(String dirPath) {
		item = new ArrayList<String>();
		path = new ArrayList<String>();

		File[] c = new File(dirPath).listFiles();
		// listFiles returns null when the path is not a readable directory; an empty array lets
		// the sort and loop run and produce an empty list.
		if (c == null) {
			c = new File[0];
		}
		// File sorts by pathname, which is case-sensitive here, so "B.txt" comes before "a.txt".
		Arrays.sort(c);

		Log.e("TAG", "c : " + c.length);

		for (int i = 0; i < c.length; i++) {
			File f = c[i];

			// Only files are listed, so path keeps the same positions as the list
			if (!f.isDirectory()) {
				path.add(f.getPath());
				item.add(f.getName());
			}
		}

		listView = (ListView) findViewById(android.R.id.list);
		// Long press opens a two-item menu: index 0 opens the file, index 1 asks to confirm a
		// delete.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final File file = new File(path.get(position));
				CharSequence actions[] = new CharSequence[] { "실행", "삭제" };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						A_fileList.this, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(file.getName());
				builder.setItems(actions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							// Only the name is passed; openFile prefixes root, which matches
							// because getDir is only called with root.
							openFile(file.getName());
							break;
						case 1:
							AlertDialog.Builder builder = new AlertDialog.Builder(
									A_fileList.this, AlertDialog.THEME_HOLO_LIGHT);
							builder.setMessage("삭제하시겠습니까?")
									.setCancelable(false)
									.setPositiveButton(
											"확인",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													file.delete();
													// Rerunning onCreate rereads the folder so the
													// deleted file's row disappears and the lists stay
													// aligned.
													onCreate(null);
												}
											})
									.setNegativeButton(
											"취소",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
							break;
						}
					}
				});
				builder.show();
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}

		});

		// Multiple choice makes each tap toggle a row's check, which all() and del() read back.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.f_item, item));
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		final File file = new File(path.get(position));

		if (l.isItemChecked(position)) {
			l.setItemChecked(position, true);
		} else {
			l.setItemChecked(position, false);
		}

		// A second tap on the same item within 500 ms opens the file
		if (!flag && flagP != position) {
			flagP = position;
			flag = true;
			pendingHandler.sendEmptyMessageDelayed(0, 500);
		} else if (flagP == position) {
			openFile(file.getName());
		}
	}

	/**
	 * Created on the main thread, so the reset runs on the UI thread 500 ms after the first tap
	 * and reopens the double-tap window.
	 */
	private Handler pendingHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				flagP = -1;
				flag = false;
			}

		}
	};

	private void openFile(String fileName) {

		try {
			// Extension is the text after the last dot, e.g. "report.final.pdf" gives "pdf"; with
			// no dot lastIndexOf is -1 and the whole name is used, which usually yields a null
			// MIME type.
			String extension = fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length());

			String type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			File file = new File(root + fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match the FileProvider declared with the package name; a path
			// outside its configured roots throws IllegalArgumentException, which the generic
			// catch turns into a toast.
			intent.setDataAndType(FileProvider.getUriForFile(this,
					getApplicationContext().getPackageName(), file), type);

			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "파일을 실행 할 수 있는 어플리케이션이 없습니다.",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "파일을 실행 할 수 없습니다.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * bt is read before allchk flips, so the rows get the old value and the next press does the
	 * opposite.
	 */
	private void all() {
		Boolean bt;
		bt = allchk;
		allchk = !bt;

		for (int i = 0; i < path.size(); i++) {
			listView.setItemChecked(i, bt);
		}
	}

	private void del() {
		// This local shadows the double-tap field and only records whether at least one checked
		// file was deleted.
		Boolean flag = false;

		for (int i = 0; i < path.size(); i++) {
			if (listView.isItemChecked(i)) {
				File file = new File(path.get(i));
				file.delete();
				flag = true;
			}
		}
		if (flag) {
			Toast.makeText(this, "파일이 삭제되었습니다.", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, "삭제할 파일이 없거나  선택하지 않았습니다.",
					Toast.LENGTH_SHORT).show();
		}
		// Reloading builds a new adapter, which clears all checks and drops the deleted rows.
		onCreate(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen or app rereads the folder, so files added meanwhile
		// appear.
		onCreate(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Touches with two or more fingers are dropped before reaching any view.
		if (ev.getPointerCount() > 1) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.fl_lay_1:
			all();
			break;

		case R.id.fl_lay_2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("선택한 파일을 삭제하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									del();
								}
							})
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			break;

		case R.id.file_fr_home:
			// CLEAR_TOP reuses an A_mnu already in the stack and closes the activities above it;
			// finish() removes this screen as well.
			startActivity(new Intent(A_fileList.this, A_mnu.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;

		case R.id.file_fr_pc:
			// This screen stays in the back stack, so returning to it triggers onRestart and a
			// reload.
			startActivity(new Intent(A_fileList.this, A_siteP.class));
			break;

		}
	}
}
