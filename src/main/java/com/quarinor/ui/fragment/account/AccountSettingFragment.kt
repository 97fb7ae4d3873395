/*
 * Shows the user's profile settings and sends edits through a view model. The profile is first
 * drawn from a JSON copy kept in default shared preferences under a fixed key. It is redrawn each
 * time the view model's home data arrives, and that latest copy, held in pref, is what the save
 * button compares against. Saving runs as a chain of delayed steps on the main looper: gender
 * update, then after 3 s the birthday update, then after another 3 s ProfileUploadTask uploads
 * whatever image file the camera or gallery result stored in file.
 */
package com.quarinor.ui.fragment.account

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import com.quarinor.R
import com.quarinor.databinding.FragmentAccountSettingBinding
import com.quarinor.model.response.success.GlobalProgressModel
import com.quarinor.util.Status
import com.quarinor.util.showToast
import com.quarinor.viewmodel.ScriptureViewModel
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Locale

/**
 * Acts as its own date-set listener, so the birthday picker opened in setView writes straight into
 * the birth date field.
 */
class AccountSettingFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    lateinit var binding: FragmentAccountSettingBinding
    lateinit var viewModel: ScriptureViewModel
    /**
     * Holds the most recently taken or picked image; ProfileUploadTask reads it when the delayed
     * upload runs, and it stays null until a successful result arrives.
     */
    var file: File? = null
    /**
     * Latest profile known to the screen, from preferences at start and then from each home
     * update; save compares the edited gender and birthday to it so unchanged values send no
     * update.
     */
    var pref: GlobalProgressModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccountSettingBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the observers below and the delayed tasks share one
        // instance.
        viewModel = ViewModelProvider(this)[ScriptureViewModel::class.java]
        setHasOptionsMenu(true)
        (requireActivity() as AppCompatActivity).apply {
            binding.toolbar.customToolbar.title = getString(R.string.account_setting)
            setSupportActionBar(binding.toolbar.customToolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing key yields a null string, and Gson returns null for null input, so pref stays
        // null and setView is skipped until home data arrives.
        pref = Gson().fromJson(
            sharedPref.getString("com.bibletag.util.GlobalProgressModel", null),
            GlobalProgressModel::class.java
        )
        pref?.let(::setView)

        // Requests fresh profile data; the home observer below redraws the screen when it lands.
        viewModel.getHomeData(requireContext())

        binding.img.setOnClickListener {
            selectImage(requireContext())
        }
        viewModel.apply {
            home.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    pref = it
                    setView(it)
                }
            })
            // A result with a message is always toasted; only when the status is SUCCESS at that
            // moment is the profile reloaded, which refreshes pref so later comparisons see the
            // saved values.
            result.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    if (it.message != null) {
                        it.message.showToast(requireContext())
                        if (status.value == Status.SUCCESS) {
                            getHomeData(requireContext())
                        }
                    }
                }
            })
            // LOADING shows the progress bar, NOT_CONNECTED also reports a connection problem
            status.observe(viewLifecycleOwner, Observer {
                when (it) {
                    Status.LOADING -> binding.loadingPb.visibility = View.VISIBLE
                    Status.NOT_CONNECTED -> {
                        binding.loadingPb.visibility = View.GONE
                        getString(R.string.please_check_your_internet_connection).showToast(
                            requireContext()
                        )
                    }
                    else -> binding.loadingPb.visibility = View.GONE
                }
            })
        }

        binding.saveBtn.setOnClickListener {
            // Read now: the reload after a gender update rewrites the field before the next step.
            val dob = binding.birthDate.text.toString()
            val gender = binding.gender.text.toString()
            // Only a non-empty gender that differs from pref's genderType can trigger an update;
            // the male label maps to code 1 and female to 0, the same codes setView reads from
            // data.gender, and any other text sends nothing but still takes the delayed path.
            if (gender.isNotEmpty() && gender != pref?.genderType) {
                when (gender) {
                    getString(R.string.male) -> {
                        viewModel.updateProfile(requireContext(), genderType = 1)
                    }
                    getString(R.string.female) -> {
                        viewModel.updateProfile(requireContext(), genderType = 0)
                    }
                }
                // The birthday step is timed at 3 s rather than tied to the gender request's
                // result.
                Handler(Looper.getMainLooper()).postDelayed({ saveBirthdayThenImage(dob) }, 3000)
            }
            else saveBirthdayThenImage(dob)
        }
        return binding.root
    }

    /**
     * Sends the birthday only when it is non-empty and differs from pref, then schedules the image
     * upload 3 s later in every case, so pressing save with nothing changed still uploads any
     * image held in file.
     */
    private fun saveBirthdayThenImage(dob: String){
        if (dob.isNotEmpty() && dob != pref?.birthday) {
            viewModel.updateProfile(requireContext(), birthday = dob)
        }
        Handler(Looper.getMainLooper()).postDelayed(ProfileUploadTask(this), 3000)
    }

    /**
     * Writes year-month-day with no zero padding: month index 2 and day 5 give "-3-5" after the
     * year, and save later sends this text as the birthday.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based
        binding.birthDate.text = "$year-${month + 1}-$dayOfMonth"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> requireActivity().onBackPressed()
        }
        // Returning false even after handling home lets the menu event continue to other handlers.
        return false
    }

    /**
     * The choice is matched by label text; request code 1 is the camera and 2 the gallery, though
     * onActivityResult tells them apart by whether the result carries a URI, not by code.
     */
    private fun selectImage(context: Context) {
        val options =
            arrayOf(
                getString(R.string.take_photo),
                getString(R.string.choose_from_gallery),
                getString(R.string.cancel)
            )
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.choose_profile_image))
        builder.setItems(options) { dialog, item ->
            if (options[item] == getString(R.string.take_photo)) {
                val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePicture, 1)
            } else if (options[item] ==
                getString(R.string.choose_from_gallery)
            ) {
                val pickPhoto = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(pickPhoto, 2)
            } else if (options[item] == getString(R.string.cancel)) {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    @SuppressWarnings("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with data is handled; a canceled or empty result leaves file
        // and the image unchanged.
        if (resultCode != Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            // A camera capture started without an output target returns a small thumbnail bitmap
            // under the "data" extra and no URI; it is written as a quality-100 JPEG into the
            // app's external pictures folder under a time-stamped name.
            if (uri == null) {
                val selectedImage = data.extras?.get("data") as Bitmap
                val file =
                    File(
                        requireActivity().getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES
                        ), System.currentTimeMillis().toString() + "_image.jpg"
                    )
                val bytes = ByteArrayOutputStream()
                selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                val b = bytes.toByteArray()
                try {
                    val fos = FileOutputStream(file)
                    fos.write(b)
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                this.file = file
                binding.img.setImageBitmap(selectedImage)
            } else {
                // A gallery pick is copied byte for byte into the cache directory under its
                // display name, so the upload works on a plain File rather than the content URI.
                requireActivity().contentResolver.openFileDescriptor(uri, "r", null)
                    ?.let { parcelFileDescriptor ->
                        val fileDescriptor = parcelFileDescriptor.fileDescriptor
                        val inputStream =
                            FileInputStream(fileDescriptor)
                        val returnCursor =
                            requireActivity().contentResolver.query(uri, null, null, null, null)
                        val fileName = if (returnCursor != null) {
                            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            returnCursor.moveToFirst()
                            // Taking only the last path segment keeps the copy directly inside the
                            // cache directory even if the display name contains slashes.
                            val name: String = File(returnCursor.getString(nameIndex)).name
                            returnCursor.close()
                            name
                        } else ""
                        val file =
                            File(requireActivity().cacheDir, fileName)
                        this.file = file
                        val outputStream =
                            FileOutputStream(file)
                        // Copies in 4096-byte chunks until read returns -1; a 10000-byte image
                        // takes reads of 4096, 4096 and 1808 bytes.
                        val buf = ByteArray(4096)
                        var len: Int
                        while (inputStream.read(buf).also { len = it } != -1) {
                            outputStream.write(buf, 0, len)
                        }
                        outputStream.close()
                        inputStream.close()
                        parcelFileDescriptor.close()
                    }
                // The preview comes from the URI itself, not from the copied file.
                binding.img.setImageURI(uri)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.clearValue()
    }

    /**
     * Fills each field from data and wires its tap handler; it runs once from preferences and
     * again on each home update, replacing the listeners so they capture the latest data. Field
     * codes 1 to 5 tell the edit screen which value to change: nickname, full name, country,
     * email, password.
     */
    fun setView(data: GlobalProgressModel) {
        binding.nickName.text = data.name
        binding.nickName.setOnClickListener {
            val action = R.id.action_accountSettingFragment_to_editAccountFragment
            Navigation.findNavController(it).navigate(
                action, bundleOf(
                    "Field" to 1,
                    "Text" to getString(R.string.change_nick_name),
                    "Value" to data.name
                )
            )
        }

        binding.fullName.text = data.fullName.orEmpty()
        binding.fullName.setOnClickListener {
            val action = R.id.action_accountSettingFragment_to_editAccountFragment
            Navigation.findNavController(it).navigate(
                action,
                bundleOf(
                    "Field" to 2,
                    "Text" to getString(R.string.change_full_name),
                    "Value" to data.fullName.orEmpty()
                )
            )
        }

        binding.country.text = data.nationality.orEmpty()
        binding.country.setOnClickListener {
            val action = R.id.action_accountSettingFragment_to_editAccountFragment
            Navigation.findNavController(it).navigate(
                action,
                bundleOf(
                    "Field" to 3,
                    "Text" to getString(R.string.change_country),
                    "Value" to data.nationality.orEmpty()
                )
            )
        }

        // Shown in lower case with the device locale, and that lower-cased text is what the email
        // edit receives.
        binding.email.text = data.email.lowercase(Locale.getDefault())
        binding.email.setOnClickListener {
            val action =
                AccountSettingFragmentDirections.actionAccountSettingFragmentToEditAccountFragment(
                    4,
                    getString(R.string.email),
                    binding.email.text.toString()
                )
            Navigation.findNavController(it).navigate(action)
        }

        binding.changePassword.setOnClickListener {
            // Password editing passes only the field code and title, with no current value.
            val action =
                AccountSettingFragmentDirections.actionAccountSettingFragmentToEditAccountFragment(
                    5, getString(R.string.change_password)
                )
            Navigation.findNavController(it).navigate(action)
        }

        val options =
            arrayOf(
                getString(R.string.male),
                getString(R.string.female),
                getString(R.string.cancel)
            )
        // Codes "1" and "0" map to the labels that save turns back into 1 and 0; any other code
        // leaves the field empty, so save sends no gender.
        binding.gender.text = when(data.gender) {
            "1" -> getString(R.string.male)
            "0" -> getString(R.string.female)
            else -> ""
        }
        binding.gender.setOnClickListener {
            AlertDialog.Builder(requireContext()).apply {
                setTitle(getString(R.string.gender))
                // Picking cancel writes the cancel label into the field, which matches neither
                // gender label, so save sends no gender update.
                setItems(options) { _, item ->
                    binding.gender.text = options[item]
                }
                setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        binding.gender.text = options[position]
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                })
            }.show()
        }


        binding.birthDate.text = data.birthday.orEmpty()
        binding.birthDate.setOnClickListener {

            // The picker always opens on today's date, not on the stored birthday.
            val c = Calendar.getInstance()
            val datePickerDialog =
                DatePickerDialog(
                    requireContext(),
                    this,
                    c[Calendar.YEAR],
                    c[Calendar.MONTH],
                    c[Calendar.DAY_OF_MONTH]
                )
            datePickerDialog.show()

        }
    }
}
