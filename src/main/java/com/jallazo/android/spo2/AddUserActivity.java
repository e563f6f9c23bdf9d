/*
 * Screen for adding a new member row to the spo2_users table, or editing one when the launching
 * intent carries a "user_ID" extra; userID stays null in add mode, and that null is what makes
 * saveMember insert rather than update. The photo flow runs from the photo button to the system
 * photo picker, limited to images, then to a square cropper whose result returns through
 * onActivityResult and is decoded and shown on the button. On the done menu item, saveMember
 * checks the name and writes the row. It then saves whatever bitmap the button shows as a JPEG in
 * the app's files directory and stores that file name in user_Photo.
 */
package com.jallazo.android.spo2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.CroppingLib.SVGCropper.CropImage;
import com.jallazo.android.spo2.common.AppLib;
import com.jallazo.android.spo2.common.CommonLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AddUserActivity extends AppCompatActivity {

    public static final int PICK_IMAGE = 1002;
    /**
     * Null means add mode; otherwise it holds the id read from the intent extras and is bound into
     * every query and update for that member.
     */
    public String userID;
    ActivityResultLauncher<PickVisualMediaRequest> pickMediaActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);

        String actionBarTitle = getString(R.string.dash_menu_add_family_member_title);
        Bundle bundle = getIntent().getExtras();
        if ((null != bundle) && (null != bundle.getString("user_ID"))) {
            userID = bundle.getString("user_ID");
            // Must run after userID is assigned on the line above, because the query binds it; it
            // also needs setContentView done so the name field and photo button exist.
            fetchUserInfo();
            actionBarTitle = getString(R.string.edit_family_member_title);
        }
        setTitle(actionBarTitle);

        // Set click listener for profile photo
        ImageButton memberPhotoButton = findViewById(R.id.member_photo_button);
        memberPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhotoButtonClick();
            }
        });
        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity is started; the callback gets a null uri when the user leaves the
        // picker without choosing.
        pickMediaActivity= registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),uri -> {
            if (uri != null) {
                Log.d("PhotoPicker", "Selected URI: " + uri);
                sendImageForCropping(uri);
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done_button) {
            if (saveMember()) {
                Toast.makeText(this, "Saved successfully", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cropper's result comes back under its own request code; only RESULT_OK replaces the
        // photo, so a cancel or error leaves the current picture unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                onPhotoChosen(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }
    public void choosePhotoButtonClick() {
        pickMediaActivity.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    private void sendImageForCropping(@NonNull Uri imageUri) {
        // A 1:1 aspect ratio makes the cropped photo square, and with rotation and flipping off
        // the user can only choose the crop area.
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setAllowRotation(false)
                .setAllowFlipping(false)
                .start(this);
    }

    private void onPhotoChosen(@NonNull Uri imageUri) {
        ImageButton memberPhotoButton = findViewById(R.id.member_photo_button);

        Bitmap selectedImage = null;
        // The try-with-resources closes the stream; any failure to open or decode is only logged
        // and leaves selectedImage null, so the button keeps its previous image.
        try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
            selectedImage = BitmapFactory.decodeStream(imageStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectedImage != null) {
            // saveMember later saves this on-screen resized bitmap, not the file at imageUri, so
            // the size chosen here is the size that gets written to disk.
            memberPhotoButton.setImageBitmap(CommonLib.getResizedBitmap(selectedImage, 500));
        }
        memberPhotoButton.setBackgroundColor(Color.TRANSPARENT);
    }
    private void fetchUserInfo() {
        SQLiteDatabase database = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;

        // userID is passed as a bound argument instead of being pasted into the SQL text.
        String rawQuery = "SELECT * FROM spo2_users WHERE user_ID=?";
        String[] selectionArgs = new String[]{userID};

        Cursor cursor = database.rawQuery(rawQuery, selectionArgs);
        if (cursor != null) {
            try {
                // Every matching row is applied in turn, so if more than one row matched, the last
                // one's name and photo would be what stays on screen.
                while (cursor.moveToNext()) {
                    String userName = cursor.getString(cursor.getColumnIndex("user_Name"));
                    TextView nameTextField = findViewById(R.id.input_member_name);
                    nameTextField.setText(userName);

                    String localUserPhoto = cursor.getString(cursor.getColumnIndex("user_Photo"));
                    // An empty user_Photo means no stored photo; saveMember writes an empty string
                    // when the button has no drawable.
                    if (localUserPhoto.length() > 0) {
                        Bitmap existingPhoto = AppLib.fetchUserImage(localUserPhoto,this);
                        ImageButton memberPhotoButton = findViewById(R.id.member_photo_button);
                        memberPhotoButton.setImageBitmap(existingPhoto);
                        memberPhotoButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            } finally {
                // Runs even if a column lookup or view update throws, so the cursor is always
                // released.
                cursor.close();
            }
        }
    }

    private boolean saveMember() {
        EditText userNameText = findViewById(R.id.input_member_name);
        String userName = userNameText.getText().toString();
        userName = CommonLib.filterInputString(userName);

        // The length is checked after filtering, so input that filters down to nothing is treated
        // as a missing name.
        if (userName.length() == 0) {
            CommonLib.showNativeAlert("Alert", "Please enter member's name", this);
            return false;
        }

        ImageButton iconButton = findViewById(R.id.member_photo_button);
        Drawable imageDrawable = iconButton.getDrawable();

        ContentValues contentValues = new ContentValues();
        contentValues.put("user_Name", userName);

        SQLiteDatabase database = ExternalDbOpenHelper.getInstance(this, Constants.DATABASE_NAME).database;

        String modifiedUserID = userID;
        if (modifiedUserID == null) {
            // insert returns the new row's id, and that id is used below both in the photo file
            // name and in the WHERE clause of the user_Photo update.
            modifiedUserID = String.valueOf(database.insert("spo2_users", null, contentValues));
        } else {
            database.update("spo2_users", contentValues, "user_ID=?", new String[]{userID});
        }

        // For example, id 7 gives "user7.jpg"; the name is the same on every save for that member,
        // so saving again overwrites the old file.
        String fileName = "user" + modifiedUserID + ".jpg";
        if (imageDrawable != null) {
            File photoFile = new File(this.getFilesDir(), fileName);
            try (FileOutputStream photoFileOutputStream = new FileOutputStream(photoFile)) {
                // The cast assumes the button holds a BitmapDrawable, which setImageBitmap
                // provides; quality 100 is JPEG's least lossy setting.
                Bitmap userImage = ((BitmapDrawable) imageDrawable).getBitmap();
                userImage.compress(Bitmap.CompressFormat.JPEG, 100, photoFileOutputStream);
                photoFileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fileName = "";
        }

        // This runs for both new and existing members, after the row exists, so the stored name
        // matches the file just written, or is set to an empty string when there is no photo.
        database.execSQL("UPDATE spo2_users SET user_Photo=? WHERE user_ID=?", new String[]{fileName, modifiedUserID});

        // Once the name passes the check this always returns true, and a failed photo write only
        // shows up in the log.
        return true;
    }

}
