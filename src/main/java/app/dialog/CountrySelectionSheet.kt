/*
 * Presents a bottom sheet listing twenty fixed language-and-region choices and, on a tap, saves
 * the choice through DeviceIdentity, tells the listener, dismisses and relaunches the app. A
 * companion field holds the current sheet: onCreate dismisses any earlier one and takes its place,
 * onDismiss clears it only if it still points at this sheet, and isShowing reads its dialog. The
 * selected mark comes from the locale read once in onCreate. setListener must be called before a
 * row is tapped for the listener to be told.
 */
package app.dialog

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceIdentity
import app.model.LocaleInfo
import com.belrorix.android.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CountrySelectionSheet : BottomSheetDialogFragment() {

    private var listener: OnCountrySelectedListener? = null

    data class CountryItem(val name: String, val code: String, val language: String, val region: String)

    interface OnCountrySelectedListener {
        fun onCountrySelected(locale: LocaleInfo)
    }

    private lateinit var recyclerView: RecyclerView

    /**
     * Snapshot taken in onCreate and compared against each row during binding; null means no row
     * shows the mark.
     */
    private var selectedCountry: LocaleInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The companion tracks one sheet. A newly created sheet calls dismissAllowingStateLoss() on the previous one
        // before taking its place.
        if (instance != null && instance != this) {
            instance?.dismissAllowingStateLoss()
        }
        instance = this
        selectedCountry = DeviceIdentity.localeInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_country_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clears the background of the material bottom-sheet container so only the inflated
        // layout's own background shows.
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        val close = view.findViewById<View>(R.id.btn_close)
        recyclerView = view.findViewById(R.id.recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = CountryAdapter()

        close.setOnClickListener { onCloseClick(this, it) }

        configureBottomSheet(view)
    }

    fun setListener(listener: OnCountrySelectedListener): CountrySelectionSheet = apply {
        this.listener = listener
    }

    private fun configureBottomSheet(view: View) {
        // The fragment's view sits inside the bottom-sheet container; if the parent is not a View,
        // the behavior keeps its defaults.
        val parent = view.parent as? View ?: return
        val behavior = BottomSheetBehavior.from(parent)
        // Opens fully expanded, skips the collapsed state when dragged down and cannot be hidden
        // by dragging, so the close button or a row tap is needed to dismiss it.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        behavior.setSkipCollapsed(true)
        behavior.setHideable(false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The identity check stops a sheet dismissed by a newer one from clearing the newer
        // sheet's entry.
        if (instance === this) {
            instance = null
        }
    }

    inner class CountryAdapter : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

        /**
         * Steps run in order: store the selection, notify the listener, call dismiss(), then restart.
         * If context is null, nothing after dismiss() runs. The process is killed even when no launch
         * intent is found.
         */
        private fun onCountryClick(item: CountryItem, sheet: CountrySelectionSheet, view: View) {
            // Only language and region are kept; the display name and dial code are not part of
            // the stored locale.
            val selected = LocaleInfo(language = item.language, region = item.region)

            DeviceIdentity.updateLocaleInfo(selected)
            sheet.listener?.onCountrySelected(selected)
            sheet.dismiss()
            val activityContext = sheet.context

            activityContext?.let { ctx ->
                val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                if (intent != null) {
                    sheet.startActivity(intent, null)
                }
                Process.killProcess(Process.myPid())
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.tv_country_name)
            val subtitleView: TextView = view.findViewById(R.id.tv_country_code)
            val selectedMarkView: ImageView = view.findViewById(R.id.iv_selected)
            val rowView: View = view.findViewById(R.id.layout_country_item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_country, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = countries[position]
            holder.titleView.setText(item.name)
            holder.subtitleView.setText(item.code)

            // Both fields must match because the list repeats languages: zh/CN and zh/TW share
            // language zh and differ only by region.
            val isSelected = selectedCountry != null &&
                    selectedCountry!!.language == item.language &&
                    selectedCountry!!.region == item.region

            holder.selectedMarkView.visibility = if (isSelected) View.VISIBLE else View.GONE

            holder.rowView.setOnClickListener { v ->
                onCountryClick(item, this@CountrySelectionSheet, v)
            }
        }

        override fun getItemCount(): Int = countries.size
    }

    /**
     * Each entry is display name, dial code shown as the subtitle, language and region; the order
     * here is the row order.
     */
    private val countries = listOf(
        CountryItem("中文", "+86", "zh", "CN"),
        CountryItem("English (US)", "+1", "en", "US"),
        CountryItem("English (UK)", "+44", "en", "GB"),
        CountryItem("日本語", "+81", "ja", "JP"),
        CountryItem("한국어", "+82", "ko", "KR"),
        CountryItem("العربية", "+966", "ar", "SA"),
        CountryItem("বাংলা", "+880", "bn", "BD"),
        CountryItem("Deutsch", "+49", "de", "DE"),
        CountryItem("Español", "+34", "es", "ES"),
        CountryItem("فارسی", "+98", "fa", "IR"),
        CountryItem("Français", "+33", "fr", "FR"),
        CountryItem("हिन्दी", "+91", "hi", "IN"),
        CountryItem("Bahasa Indonesia", "+62", "id", "ID"),
        CountryItem("Português", "+351", "pt", "PT"),
        CountryItem("Русский", "+7", "ru", "RU"),
        CountryItem("ไทย", "+66", "th", "TH"),
        CountryItem("Türkçe", "+90", "tr", "TR"),
        CountryItem("اردو", "+92", "ur", "PK"),
        CountryItem("Tiếng Việt", "+84", "vi", "VN"),
        CountryItem("中文 (繁體)", "+886", "zh", "TW")
    )

    companion object {
        private const val TAG = "CountrySelectionBottomDialogFragment"
        private var instance: CountrySelectionSheet? = null

        // False when no sheet is tracked or when its dialog is null or not showing.
        val isShowing: Boolean
            get() = instance?.dialog?.isShowing == true

        // Returns a new sheet with no listener; the companion entry is set only when that sheet
        // reaches onCreate.
        fun newInstance(): CountrySelectionSheet {
            return CountrySelectionSheet()
        }
    }

    private fun onCloseClick(sheet: CountrySelectionSheet, view: View) {
        sheet.dismiss()
    }
}
