/*
 * Integer setting shown with plus and minus buttons in the preference row's widget area. The value
 * is loaded once in onSetInitialValue from the stored int or the XML default. Each press changes
 * it by one within 0 to 600 and stores it at once.
 */
package org.zalvelor.gypsyphone

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class NumberPickerPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    /**
     * Mirrors the stored int; the buttons change and store it.
     */
    private var value = 0
    private var textView: TextView? = null

    init {
        widgetLayoutResource = R.layout.preference_dialog_number_picker
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Looked up on every bind because rows can be rebound to new views; the text is refreshed
        // to the current value.
        textView = holder.findViewById(R.id.value_text) as TextView
        val incrementButton = holder.findViewById(R.id.increment_button) as Button
        val decrementButton = holder.findViewById(R.id.decrement_button) as Button

        textView?.text = value.toString()

        incrementButton.setOnClickListener {
            // At 600 a press does nothing; decrement likewise stops at 0.
            if(value<600) {
                value++
                textView?.text = value.toString()
                persistInt(value)
            }
        }

        decrementButton.setOnClickListener {
            if(value>0) {
                value--
                textView?.text = value.toString()
                persistInt(value)
            }
        }
    }

    // Hands the XML's defaultValue to onSetInitialValue; without it that default is always null.
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any = a.getInt(index, 0)

    override fun onSetInitialValue(defaultValue: Any?) {
        // A stored value wins over the default; a default that is not an Int becomes 0.
        value = getPersistedInt(defaultValue as? Int ?: 0)
    }
}
