/*
 * Lets the user edit their nickname, bio and avatar, prefills the fields from
 * DeviceIdentity.userInfo, and returns a "modified_data" result when the screen closes. Tapping
 * the avatar goes through a permission dialog, then the permission request, then the system
 * content picker, which stores the chosen Uri. Saving with no new picture sends only a profile
 * update. Saving with a picture resolves it to a file, shrinks it toward 1 MiB, and uploads it;
 * the upload's success then triggers the profile update. A successful profile update finishes the
 * activity, so both save paths end in the updateUserState collector.
 */
package com.belrorix.android.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import com.bumptech.glide.Glide
import com.google.gson.Gson
import de.hdodenhof.circleimageview.CircleImageView

import app.device.DeviceIdentity
import app.home.EditProfileDialogClickListener
import app.dialog.ToastHelper
import app.model.UserInfoModel
import app.util.ScreenUtil

import kotlinx.coroutines.launch

import java.io.File
import java.io.FileOutputStream

class EditProfileActivity : BaseActivity() {
    /**
     * Built on first use by calling the companion's provide(), so each activity object constructs
     * its own AnteaterViewModel.
     */
    private val viewModel by lazy { provide() }
    /**
     * Set only by the picker callback; whether it is non-null decides which save path saveProfile
     * takes, and it is also written to preferences.
     */
    private var avatarUri: Uri? = null
    private var avatarUrl: String? = null

    private lateinit var rootLayout: View
    private lateinit var btnBack: ImageButton
    private lateinit var btnSave: TextView
    private lateinit var ivAvatar: CircleImageView
    private lateinit var ivCameraIcon: ImageView
    private lateinit var etUsername: EditText
    private lateinit var etBio: EditText

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API needs. A cancelled pick delivers null and leaves the current avatar unchanged.
     */
    private val avatarPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            avatarUri = it
            ivAvatar.setImageURI(it)
        }
    }

    /**
     * Only the permission dialog's positive button launches this request; a grant goes straight to
     * the picker.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            launchImagePicker()
        } else {
            Toast.makeText(this, getString(R.string.U), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c)

        // Views must be bound before click listeners are attached, because the listeners and the
        // collectors started inside initViews read the lateinit fields.
        initViews()
        setupClickListeners()
        registerBackHandler()
    }

    private fun initViews() {
        rootLayout = findViewById(R.id.t0)
        val statusBarHeight = ScreenUtil.appendStatusBarHeight(this)
        // Moves the content below the status bar by the height ScreenUtil returns.
        rootLayout.setPadding(0, statusBarHeight, 0, 0)

        btnBack = findViewById(R.id.p)
        btnSave = findViewById(R.id.U)
        ivAvatar = findViewById(R.id.y1)
        ivCameraIcon = findViewById(R.id.D1)
        etUsername = findViewById(R.id.J0)
        etBio = findViewById(R.id.E0)

        // With no userInfo, both fields are given null, so they show as empty.
        etUsername.setText(DeviceIdentity.userInfo?.nickname)
        etBio.setText(DeviceIdentity.userInfo?.bio)

        DeviceIdentity.userInfo?.avatar?.let { avatarUrl ->
            Glide.with(this)
                .load(avatarUrl)
                .into(ivAvatar)
        }

        // Started here so the state collectors exist before any save can emit; both run until
        // lifecycleScope is cancelled when the activity is destroyed.
        observeStates()
    }

    fun initData() {}

    private fun setupClickListeners() {
        // Reports "ok" whether or not anything was saved.
        btnBack.setOnClickListener {
            val data = Intent()
            data.putExtra("modified_data", "ok")
            setResult(RESULT_OK, data)
            finish()
        }

        btnSave.setOnClickListener { saveProfile() }
        ivAvatar.setOnClickListener { checkMediaPermission() }
        ivCameraIcon.setOnClickListener { checkMediaPermission() }
    }

    fun checkMediaPermission() {
        // Android 13 (TIRAMISU) and later grant image access through READ_MEDIA_IMAGES, and older
        // releases use READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

        when {
            ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED -> {
                launchImagePicker()
            }
            // Both remaining branches show the same dialog, so the explanation appears before
            // every request, whether or not a rationale is suggested.
            shouldShowRequestPermissionRationale(permission) -> {
                showPermissionDialog(permission)
            }
            else -> {
                showPermissionDialog(permission)
            }
        }
    }

    fun launchImagePicker() {
        // Limits the picker to image MIME types; the result goes to avatarPickerLauncher.
        avatarPickerLauncher.launch("image/*")
    }

    fun showPermissionDialog(permission: String) {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.T))
            setMessage(getString(R.string.S))
            setPositiveButton(getString(R.string.Q)) { _, _ -> permissionLauncher.launch(permission) }
            setNegativeButton(getString(R.string.R), EditProfileDialogClickListener())
            // With cancelling turned off, the user must press one of the two buttons to close the
            // dialog.
            setCancelable(false)
            show()
        }
    }

    fun registerBackHandler() {
        // Enabled from the start, so it takes over every back press and returns the same "ok"
        // result as the back button, with a slide-out exit animation.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val data = Intent()
                data.putExtra("modified_data", "ok")
                setResult(RESULT_OK, data)
                finish()
                overridePendingTransition(0, android.R.anim.slide_out_right)
            }
        })
    }

    fun saveProfile() {
        val nickname = etUsername.text.toString().trim()
        val bio = etBio.text.toString().trim()

        // The nickname is trimmed first, so whitespace alone counts as empty and nothing is stored
        // or sent; an empty bio is allowed.
        if (nickname.isEmpty()) {
            Toast.makeText(this, getString(R.string.P), Toast.LENGTH_SHORT).show()
            return
        }

        // With an avatar, the image is uploaded first; nickname and bio are sent once
        // uploadAvatarState reports it stored.
        if (avatarUri != null) {
            uploadAvatarAndProfile(nickname, bio)
        } else {
            saveProfileToPrefs(nickname, bio)
            // Only the fifth and seventh arguments carry data (nickname and bio); the rest are
            // zeros and nulls.
            viewModel.updateUserProfile(UserInfoModel(0, null, null, null, nickname, null, bio, null, null, 0, 0, 0))
        }
    }

    fun uploadAvatarAndProfile(nickname: String, bio: String) {
        val avatarFile = avatarUri?.let {
            val realPath = getRealPathFromUri(it)
            // If the resolved path names no regular file, avatarFile is null, and uploadAvatar is
            // still called with a null file.
            File(realPath).takeIf { it.isFile }?.let { originalFile -> compressImage(originalFile) }
        }
        // Serialized with Gson from the stored profile; this is null when there is no userInfo or
        // no profile.
        val profileJson = DeviceIdentity.userInfo?.profile?.let { Gson().toJson(it) }
        // Preferences are written before the upload reports back, so they keep the new values even
        // if the upload fails.
        saveProfileToPrefs(nickname, bio)
        viewModel.uploadAvatar(avatarFile, nickname, profileJson)
    }

    fun compressImage(originalFile: File): File {
        return try {
            // 1 MiB, which is 1,048,576 bytes; files at or under this size are returned unchanged.
            val maxSize = 1024 * 1024

            if (originalFile.length() <= maxSize) {
                Log.d("ImageCompress", "文件大小: ${originalFile.length()}字节，无需压缩")
                return originalFile
            }

            Log.d("ImageCompress", "文件大小: ${originalFile.length()}字节，开始压缩...")

            val options = BitmapFactory.Options().apply {
                // This first pass reads only the width and height without allocating pixels, so
                // the sample size can be chosen before the real decode.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(originalFile.absolutePath, options)

            val maxResolution = 1920
            var scale = 1
            // Doubles the scale while both sides stay at or above 1920. For example, 4000x3000
            // becomes scale 2 (2000x1500), because 1500 < 1920 stops the loop; a 4000x1000 image
            // stays at scale 1.
            while ((options.outWidth / scale) >= maxResolution &&
                (options.outHeight / scale) >= maxResolution) {
                scale *= 2
            }
            Log.d("ImageCompress", "采样率: $scale")

            options.apply {
                inJustDecodeBounds = false
                inSampleSize = scale
                // RGB_565 uses 2 bytes per pixel instead of the default 4 and drops alpha, which
                // JPEG output cannot keep anyway.
                inPreferredConfig = Bitmap.Config.RGB_565
            }

            val compressedBitmap = BitmapFactory.decodeFile(originalFile.absolutePath, options)

            // Output always goes to the cache as JPEG with the same name each time, so each
            // attempt and each later save overwrites it.
            val compressedFile = File(cacheDir, "compressed_${originalFile.name}")
            var quality = 90
            var fos: FileOutputStream? = null

            // 逐步降低质量，直到文件不超过上限
            while (quality > 10) {
                try {
                    fos?.close()
                    fos = FileOutputStream(compressedFile)
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)
                    fos.flush()
                    fos.close()

                    val compressedSize = compressedFile.length()
                    Log.d("ImageCompress", "质量: $quality%, 压缩后大小: ${compressedSize}字节")

                    if (compressedSize <= maxSize) {
                        Log.d("ImageCompress", "压缩完成，最终大小: ${compressedSize}字节")
                        compressedBitmap.recycle()
                        return compressedFile
                    }

                    quality -= 10
                } catch (exception: Exception) {
                    Log.e("ImageCompress", "压缩失败", exception)
                    break
                }
            }

            compressedBitmap.recycle()
            fos?.close()

            // If even quality 20 is over the cap, the compressed copy is deleted and the larger
            // original is uploaded instead.
            if (compressedFile.exists() && compressedFile.length() > maxSize) {
                compressedFile.delete()
                Log.d("ImageCompress", "压缩后仍超过1M，使用原文件")
                originalFile
            } else {
                compressedFile
            }
        } catch (exception: Exception) {
            Log.e("ImageCompress", "压缩过程出错", exception)
            originalFile
        }
    }

    fun getRealPathFromUri(uri: Uri): String {
        // Asks the media provider for the DATA column, which holds a file-system path for
        // media-store images.
        val projection = arrayOf(MediaStore.Images.Media.DATA)

        // 使用 cursor.use 确保关闭资源
        val resultPath = contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (cursor.moveToFirst() && columnIndex >= 0) {
                // This is a non-local return; because use is inline, the cursor is still closed
                // before the function returns.
                cursor.getString(columnIndex)?.let { return it }
            }
            null
        }
        // A document or other address without a media file path is copied into the cache. An
        // empty string is left when its content cannot be read either.
        return resultPath ?: runCatching {
            // Every fallback copy goes to the same cache file, replacing the previous pick. A null
            // stream fails the !! check and, like any I/O error, ends in the default.
            File(cacheDir, "picked_avatar").also { file ->
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }.path
        }.getOrDefault("")
    }

    fun saveProfileToPrefs(nickname: String, bio: String) {
        // A private file named "user_profile"; apply() writes it asynchronously.
        val sp = getSharedPreferences("user_profile", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("username", nickname)
        editor.putString("bio", bio)
        // Written only when a new picture was chosen, so a previously stored avatar_uri stays
        // otherwise.
        avatarUri?.let { editor.putString("avatar_uri", it.toString()) }
        editor.apply()
    }

    private fun observeStates() {
        lifecycleScope.launch {
            // This collector serves both save paths, since the avatar path also ends with
            // updateUserProfile.
            viewModel.updateUserState.collect { state ->
                when (state) {
                    is UiState.Idle -> {}
                    is UiState.Loading -> {}
                    is UiState.Success -> {
                        // Copies the untrimmed field text, while the value sent to the server was
                        // trimmed.
                        DeviceIdentity.userInfo?.nickname = etUsername.text.toString()
                        ToastHelper.showToastInternal(this@EditProfileActivity, getString(R.string.d3), Toast.LENGTH_SHORT)
                        val data = Intent()
                        data.putExtra("modified_data", "ok")
                        setResult(RESULT_OK, data)
                        finish()
                    }
                    is UiState.Error -> ToastHelper.showToastInternal(this@EditProfileActivity, getString(R.string.W), Toast.LENGTH_SHORT)
                }
            }
        }

        lifecycleScope.launch {
            // On a failed upload, the error toast shows and the activity stays open, so the user
            // can retry.
            viewModel.uploadAvatarState.collect { state ->
                when (state) {
                    is UiState.Idle -> {}
                    is UiState.Loading -> ToastHelper.showToastInternal(this@EditProfileActivity, getString(R.string.Z), Toast.LENGTH_SHORT)
                    is UiState.Success -> {
                        avatarUrl = state.data?.avatar
                        // When the reply carries no data, both cached fields are set to empty
                        // strings instead of being left unchanged.
                        DeviceIdentity.userInfo?.avatar = state.data?.avatar ?: ""
                        DeviceIdentity.userInfo?.nickname = state.data?.nickname ?: ""
                        ToastHelper.showToastInternal(this@EditProfileActivity, getString(R.string.X), Toast.LENGTH_SHORT)
                        // The bio has no part in the upload, so nickname and bio follow as a profile update.
                        viewModel.updateUserProfile(UserInfoModel(0, null, null, null, etUsername.text.toString().trim(), null, etBio.text.toString().trim(), null, null, 0, 0, 0))
                    }
                    is UiState.Error -> ToastHelper.showToastInternal(this@EditProfileActivity, getString(R.string.Y, state.error), Toast.LENGTH_SHORT)
                }
            }
        }
    }

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()

        /**
         * Dismisses whatever dialog is passed and ignores which button was pressed.
         */
        @JvmStatic fun onDialogClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }
}
