/*
 * Shows one image, full screen, from the "image_url" intent extra, and lets the user save it
 * through a download menu item. Glide loads the picture into the ImageView, and a listener keeps
 * the decoded Bitmap in the bitmap field. The menu handler and the permission callback both read
 * that field. A save can only happen after a load has produced a BitmapDrawable. If storage
 * permission is not yet held, the save is retried in onRequestPermissionsResult under request code
 * 3. Android Q and above write through MediaStore, and older releases write to DCIM.
 */
package com.telnetia.app.activities;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.telnetia.app.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import files.FileNameUtils;

import app.chat.prefs.ImageUtils;





import app.util.PermissionUtils;
import app.util.WindowHelper;

public class FullScreenActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Filled only by the Glide listener, and only when the loaded drawable is a BitmapDrawable. It
     * stays null when there is no URL, when the load fails, or when Glide returns another drawable
     * type. In each of those cases the download item shows the error toast.
     */
    private Bitmap bitmap = null;
    /**
     * Name derived from the image URL. It is used only to look up the placeholder drawable.
     */
    private String imageFileName;

    private void configureWindow() {
        Window window = getWindow();

        // The status bar and navigation bar colour setters exist only from API 21. On older
        // devices only the WindowHelper call below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        WindowHelper.setupStatusBar(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.activity_full_screen);
        setupToolbar();

        // Initialize Views
        ImageView fullImage = findViewById(R.id.image_full);

        // Without the extra, nothing is loaded and bitmap stays null, so a later download attempt
        // only shows the error toast.
        if (getIntent().getStringExtra("image_url") != null) {
            String imageUrl = getIntent().getStringExtra("image_url");
            imageFileName = FileNameUtils.fromUrl(imageUrl);

            Glide.with(this)
                    .load(imageUrl)
                    .transition(new DrawableTransitionOptions().transition(R.anim.fade_in))
                    .placeholder(ImageUtils.loadDrawable(this, imageFileName, "jpg", R.drawable.bg_image_placeholder))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource instanceof BitmapDrawable) {
                                bitmap = ((BitmapDrawable) resource).getBitmap();
                            }
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(fullImage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_full_image, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_download) {
            if (bitmap != null) {
                // When this returns false, nothing is saved here. The same request code 3 is
                // matched in onRequestPermissionsResult, which runs the save if the user grants.
                if (PermissionUtils.checkAndRequestPermission(this, FullScreenActivity.this, 3)) {
                    // The toast is skipped once the activity is finishing, so no toast is shown
                    // for a screen that is closing.
                    if (!isFinishing()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_start_download), Toast.LENGTH_SHORT).show();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ImageUtils.saveToMediaStore(getApplicationContext(), bitmap);
                    } else {
                        ImageUtils.saveToDcim(bitmap);
                    }
                }
            } else {
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Every item, known or not, is reported as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // Only the first result is checked. An empty array, as when the request is cancelled,
            // falls through to the denial toast.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (!isFinishing()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_start_download), Toast.LENGTH_SHORT).show();
                }
                // Same storage choice as in the menu handler: MediaStore on Q and above, DCIM
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ImageUtils.saveToMediaStore(getApplicationContext(), bitmap);
                } else {
                    ImageUtils.saveToDcim(bitmap);
                }
            } else {
                if (!isFinishing()) {
                    Toast.makeText(this, getResources().getString(R.string.permission_permanent_deny), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
