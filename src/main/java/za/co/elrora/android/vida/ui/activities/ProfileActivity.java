/*
 * Lets the user pick a profile picture from the gallery or the camera, checks that both sides are
 * at least 200 dp in pixels, passes it through ImageEditActivity and shows the edited bitmap. The
 * HAS_PROFILE intent flag chooses the storage: when true the image is loaded from and saved to the
 * user store, otherwise from and to tmp_profile.jpg in the app files directory. Request codes 100
 * and 101 both lead to 102 in onActivityResult, whose result replaces profileBitmap. Saving
 * happens in saveAndFinish, reached from the bottom button, Up and back; the delete menu item
 * clears the bitmap and the temporary file.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

import za.co.elrora.android.vida.util.ErrorLogger;
import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.views.BottomButtonView;
import za.co.elrora.profileutils.lib.ImageEditActivity;

public class ProfileActivity extends Activity
{
	/**
	 * The bitmap currently shown; null when nothing was loaded or after delete, which
	 * saveAndFinish checks before writing a file.
	 */
	private Bitmap profileBitmap;
	private AlertDialog tooSmallDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getBooleanExtra("HAS_PROFILE", false)){
			profileBitmap = ((VidaApplication)getApplication()).getUserStore().getProfileImage();
		}
		else{
			profileBitmap = BitmapFactory.decodeFile(getFilesDir() + "/tmp_profile.jpg");
		}

		if (profileBitmap != null){
			((ImageView) findViewById(R.id.image)).setImageBitmap(profileBitmap);
		}

		findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				// Request code 100 is handled in onActivityResult; EXTRA_LOCAL_ONLY asks for
				// content already on the device.
				startActivityForResult(Intent.createChooser(intent, "Select Picture:"), 100);
			}
		});

		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its capture to tmp_profile in external storage, and case 101
				// reads that same path back.
				File outDir = new File(Environment.getExternalStorageDirectory(), "tmp_profile");
				if (!outDir.exists()) {
					try{
						outDir.createNewFile();
					} catch (IOException e){
						e.printStackTrace();
					}

				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outDir));
				startActivityForResult(intent, 101);
			}
		});

		((BottomButtonView)findViewById(R.id.walk_through_fragment_action)).setLeftButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveAndFinish();
			}
		});

		// The message is formatted with the pixel size of 200 dp twice, the same minimum width and
		// height that onActivityResult enforces.
		tooSmallDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.error)
			.setMessage(getString(R.string.err024, DimensionUtils.dpToPx(200), DimensionUtils.dpToPx(200))).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			}).create();
	}

	private void saveAndFinish()
	{
		// With HAS_PROFILE the user store receives profileBitmap as it is; otherwise the file is
		// written only when a live bitmap exists.
		if (getIntent().getBooleanExtra("HAS_PROFILE", false)){
			try
			{
				((VidaApplication)getApplication()).getUserStore().saveProfileImage(profileBitmap);
			}
			catch (IOException e)
			{
				ErrorLogger.log(this, "TAG", e.getMessage(), e);
			}
		}
		else if (profileBitmap != null && !profileBitmap.isRecycled()){
			try {
				File file = new File(getFilesDir(), "tmp_profile.jpg");
				if (!file.exists()){
					file.createNewFile();
				}

				FileOutputStream out = new FileOutputStream(file);
				// onCreate decodes this file on a later visit without HAS_PROFILE.
				profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e){
				ErrorLogger.log(this, "TAG", e.getMessage(), e);
			}
		}
		// finish runs even when saving failed; errors are only logged.
		finish();
	}

	// Request codes: 100 gallery pick, 101 camera capture, 102 image edit
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case 100:
						Uri selectedImageUri = data.getData();
						String selectedFilePath;
						// Below API 19 the path comes from the DATA column or the URI's own path;
						// from 19 on getMediaPath is tried first, and a null path falls back to
						// copying the image.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
							selectedFilePath = getFilePathFromUri(selectedImageUri);
						}
						else{
							selectedFilePath = getMediaPath(selectedImageUri);
							if (selectedFilePath == null){
								// No file path available, copy the image into a temporary file
								ParcelFileDescriptor parcelFileDescriptor;
								try {
									parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
									FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
									Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
									parcelFileDescriptor.close();

									FileOutputStream out = null;
									File outDir = new File(Environment.getExternalStorageDirectory(), "tmp_profile");
									// The copy's path replaces the missing one, so the size check
									// below reads the JPEG written here at quality 85.
									selectedFilePath = outDir.getAbsolutePath();
									if (!outDir.exists()) {
										try {
											outDir.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}

									}

									out = new FileOutputStream(outDir);
									image.compress(Bitmap.CompressFormat.JPEG, 85, out);
									out.flush();
									out.close();
								} catch (IOException e) {
									ErrorLogger.log(this, "ProfileActivity", e.getMessage(), e);
								}
							}
						}

						Bitmap selected = BitmapFactory.decodeFile(selectedFilePath);
					// An image that could not be read is dropped, as a cancelled pick is.
					if (selected == null)
						break;
						// Both sides must reach dpToPx(200); if that returns 600, a 500 x 800
						// image fails on width and shows tooSmallDialog instead of opening the
						// editor.
						if (selected.getWidth() < DimensionUtils.dpToPx(200) || selected.getHeight() < DimensionUtils.dpToPx(200))
						{
							tooSmallDialog.show();
						}
						else{
							Intent intent = new Intent(this, ImageEditActivity.class);
							intent.putExtra("image_path", selectedFilePath);
							startActivityForResult(intent, 102);
						}

						break;

					case 101:
						// Reads back the capture and applies the same minimum size check as a
						// gallery pick.
						String outDir = Environment.getExternalStorageDirectory() + "/tmp_profile";
						Bitmap image = BitmapFactory.decodeFile(outDir);
						if (image.getWidth() < DimensionUtils.dpToPx(200) || image.getHeight() < DimensionUtils.dpToPx(200))
						{
							tooSmallDialog.show();
						}
						else{
							Intent intent = new Intent(this, ImageEditActivity.class);
							intent.putExtra("image_path", outDir);
							startActivityForResult(intent, 102);
						}
						break;
					case 102:
						// ImageEditActivity returns the edited bitmap under "image"; it replaces
						// profileBitmap, which saveAndFinish later stores.
						profileBitmap = data.getParcelableExtra("image");
						((ImageView)findViewById(R.id.image)).setImageBitmap(profileBitmap);
					break;
				}
			break;
		}

	}

	/**
	 * Reads the file path from the first row of the DATA column; the cursor is closed in finally
	 * whether or not the read succeeds, and a null cursor gives null.
	 */
	public String getMediaPath(Uri uri) {
		String result = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		tooSmallDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Same DATA query as getMediaPath, but a null cursor falls back to the URI's own path and a
	 * null URI gives null.
	 */
	String getFilePathFromUri(Uri selectedImageUri)
	{
		String result = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		if (selectedImageUri != null)
		{
			Cursor cursor = getContentResolver().query(selectedImageUri, proj, null, null, null);
			if (cursor != null)
			{
				int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
				cursor.close();
			}
			else
			{
				result = selectedImageUri.getPath();
			}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.profile_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				saveAndFinish();
			break;
			case R.id.profile_menu_delete:
				((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.img_profile_avatar);
				// Recycled and set to null so saveAndFinish skips writing a file, while the avatar
				// drawable takes its place on screen.
				if (profileBitmap != null) {
					profileBitmap.recycle();
					profileBitmap = null;
				}

				// With the temporary file gone, onCreate without HAS_PROFILE finds no image next
				// time.
				File file = new File(getFilesDir(), "/tmp_profile.jpg");
				if (file.exists()){
					file.delete();
				}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back saves before finishing, the same as Up and the bottom button.
		saveAndFinish();
	}
}
