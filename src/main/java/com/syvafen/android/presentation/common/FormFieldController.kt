/*
 * Builds a form's field views from a Form model, keeps them keyed by field name, and derives
 * visibility, submit-button readiness and collected values from their state. A host must set
 * formFieldInterface before buildForm, because each field is first offered to the host through
 * getField and every value change calls back into it. buildForm flattens sections, either binds a
 * view the host supplies or creates one per field type, then applies display rules, and each later
 * value change reruns both rule passes before asking the host to refresh its action button.
 * fieldWrappers and fieldViews get the same keys and are cleared together, while the id and
 * request-code counters keep counting across rebuilds.
 */
package com.syvafen.android.presentation.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.data.model.common.form.FieldSubtype
import com.syvafen.android.data.model.common.form.FieldType
import com.syvafen.android.data.model.common.form.Form
import com.syvafen.android.data.model.profileverification.DisplayRule
import com.syvafen.android.presentation.common.fields.BaseTextFieldView
import com.syvafen.android.presentation.common.fields.CheckboxFieldView
import com.syvafen.android.presentation.common.fields.CheckboxPillFieldView
import com.syvafen.android.presentation.common.fields.DateFieldView
import com.syvafen.android.presentation.common.fields.DetailedRadioFieldView
import com.syvafen.android.presentation.common.fields.FieldView
import com.syvafen.android.presentation.common.fields.PriceStepperFieldView
import com.syvafen.android.presentation.common.fields.ProfilePicturesFieldView
import com.syvafen.android.presentation.common.fields.RadioFieldView
import com.syvafen.android.presentation.common.fields.RadioPillFieldView
import com.syvafen.android.presentation.common.fields.SectionTitleFieldView
import com.syvafen.android.presentation.common.fields.SelectFieldView
import com.syvafen.android.presentation.common.fields.SliderFieldView
import com.syvafen.android.presentation.common.fields.SliderLabeledFieldView
import com.syvafen.android.presentation.common.fields.SwitchFieldView
import com.syvafen.android.presentation.common.fields.TextAreaFieldView
import com.syvafen.android.presentation.common.fields.TextFieldView
import com.syvafen.android.presentation.common.fields.ToggleRadioFieldView
import com.syvafen.android.presentation.common.fields.VariablePicturesFieldView
import com.syvafen.android.util.KeyboardUtils
import com.raltatia.timber.Timber
import java.util.concurrent.atomic.AtomicInteger

class FormFieldController {

    /**
     * getField may hand back an existing view for a field, and null means a new one is built.
     * invalidateActionButtonState follows every value change, and onViewVisibilityChanged follows
     * each visibility flip made by the rule passes.
     */
    interface FormFieldInterface {
        fun getField(field: Field): Any?
        fun invalidateActionButtonState()
        fun onViewVisibilityChanged(view: View)
    }

    /**
     * Being lateinit, reading it before it is set throws, and buildForm reads it through bindField
     * for every field it builds.
     */
    lateinit var formFieldInterface: FormFieldInterface

    /** The host screens set [formFieldInterface] through this call. */
    @JvmName("bindFormFieldInterface")
    fun setFormFieldInterface(formFieldInterface: FormFieldInterface) {
        this.formFieldInterface = formFieldInterface
    }

    /**
     * Maps field name to the view placed in the form, in insertion order; that order is how views
     * are moved on reuse and scanned by openKeyboard.
     */
    val fieldViews = LinkedHashMap<String, View>()
    /**
     * Same keys as fieldViews; its insertion order sets the order of both rule passes and of value
     * collection.
     */
    private val fieldWrappers = LinkedHashMap<String, FieldView<*>>()

    /**
     * Both counters only go up and are never reset, so ids and request codes stay distinct across
     * rebuilds within one controller.
     */
    private val requestCodeCounter = AtomicInteger(1000)
    private val viewIdCounter = AtomicInteger(1000)

    /**
     * After this, fieldWrappers is empty, so the next buildForm builds every field again instead
     * of moving old views.
     */
    fun onDestroyView() {
        fieldWrappers.clear()
        fieldViews.clear()
    }

    /**
     * Every registered wrapper receives the result in insertion order; nothing here filters by
     * request code.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (fieldWrapper in fieldWrappers.values) {
            fieldWrapper.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for (fieldWrapper in fieldWrappers.values) {
            fieldWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * With wrappers already present and rebuild false, the existing view objects are moved into
     * formView instead of being created again.
     */
    fun buildForm(formView: ViewGroup, form: Form, context: Context, fragment: Fragment, rebuild: Boolean = false) {
        if (fieldWrappers.isEmpty() || rebuild) {
            val fields = arrayListOf<Field>()
            for (field in form.fields) {
                if (field.type == FieldType.SECTION) {
                    buildSection(field, fields)
                } else {
                    fields.add(field)
                }
            }

            for (field in fields) {
                // The host is asked first, and only a null answer leads to a new view added to
                // formView; a bound host view is registered but not added to formView here.
                if (bindField(field) == null) {
                    addField(field, formView, context, fragment)
                }
            }
        } else {
            // Fields already built: move their views into the new container
            for (view in fieldViews.values) {
                (view.parent as? ViewGroup)?.removeView(view)
                formView.addView(view)
            }
        }
        // Only the all-rules pass runs here; the any-rules that buildSection sets on sections are
        // first applied on the next value change, so until then section titles keep whatever
        // visibility their view had.
        processDisplayRules()
    }
    
    /**
     * Example: a section with children A (rule r1) and B (rule r2) gets displayRulesAny [r1, r2],
     * and if B had no rules it gets an empty list instead.
     */
    private fun buildSection(field: Field, fields: ArrayList<Field>) {
        // A section takes all its children's rules as its any-rules. Its title then shows while at
        // least one child rule holds. A child without rules is always shown, so the section then
        // gets an empty list, which always shows, as does a section with no rules at all.
        field.displayRulesAny = if (field.fields?.any { it.displayRules.isNullOrEmpty() } == true) listOf()
                else field.fields?.mapNotNull { it.displayRules }?.flatten() ?: listOf()
        
        // The section goes in ahead of its children so its title view is placed above them,
        // followed by the children in their given order.
        fields.add(field)
        fields.addAll(field.fields ?: listOf())
    }
    
    fun hideKeyboard(activity: Activity) {
        KeyboardUtils.hideKeyboard(activity)
    }

    /** Opens the keyboard on the first visible text field, if the form has one. */
    fun openKeyboard(activity: Activity) {
        fieldViews.values.filterIsInstance<BaseTextFieldView<*>>().firstOrNull { it.visibility == View.VISIBLE }
            ?.let { KeyboardUtils.showKeyboard(activity, it.textView) }
    }

    /**
     * A null type, or a stepper whose subtype is neither null nor PRICE_STEPPER, returns early
     * after a warning, so that field gets no view and no entry in either map.
     */
    private fun addField(field: Field,
                         viewGroup: ViewGroup,
                         context: Context,
                         fragment: Fragment) {
        val view: View
        // In every branch the wrapper and the view are the same object; view is kept as a
        // View-typed val for the layout calls below.
        val fieldWrapper: FieldView<*> = when (field.type) {
            FieldType.TEXT -> {
                val textFieldWrapper = TextFieldView(context)
                textFieldWrapper.field = field
                textFieldWrapper.initTextView()
                view = textFieldWrapper
                textFieldWrapper
            }
            FieldType.TEXT_AREA -> {
                val textFieldWrapper = TextAreaFieldView(context)
                textFieldWrapper.field = field
                textFieldWrapper.initTextView()
                view = textFieldWrapper
                textFieldWrapper
            }
            FieldType.SECTION -> {
                val sectionTitleFieldWrapper = SectionTitleFieldView(context, field)
                view = sectionTitleFieldWrapper
                sectionTitleFieldWrapper
            }
            FieldType.CHECKBOX_PILLS -> {
                val checkboxPillFieldWrapper = CheckboxPillFieldView(context, field)
                view = checkboxPillFieldWrapper
                checkboxPillFieldWrapper
            }
            FieldType.RADIO, FieldType.LIST -> {
                // RADIO and LIST types both choose by subtype; any other subtype, null included,
                // falls to the plain RadioFieldView.
                when (field.subtype) {
                    FieldSubtype.RADIO_PILLS -> {
                        val radioPillFieldWrapper = RadioPillFieldView(context, field)
                        view = radioPillFieldWrapper
                        radioPillFieldWrapper
                    }
                    FieldSubtype.DETAILED_RADIO -> {
                        val detailedRadioFieldWrapper = DetailedRadioFieldView(context, field)
                        view = detailedRadioFieldWrapper
                        detailedRadioFieldWrapper
                    }
                    FieldSubtype.LIST -> {
                        val listFieldWrapper = RadioFieldView(context, field, true)
                        view = listFieldWrapper
                        listFieldWrapper
                    }
                    FieldSubtype.TOGGLE_RADIO -> {
                        val toggleRadioFieldWrapper = ToggleRadioFieldView(context, field)
                        view = toggleRadioFieldWrapper
                        toggleRadioFieldWrapper
                    }
                    else -> {
                        val radioFieldWrapper = RadioFieldView(context, field)
                        view = radioFieldWrapper
                        radioFieldWrapper
                    }
                }
            }
            FieldType.STEPPER -> {
                // A null subtype also gets the price stepper.
                if (field.subtype != null && field.subtype != FieldSubtype.PRICE_STEPPER) {
                    Timber.w("Unknown subtype: ${field.subtype}")
                    return
                }

                val stepperFieldWrapper = PriceStepperFieldView(context, field)
                view = stepperFieldWrapper
                stepperFieldWrapper
            }
            FieldType.CHECKBOX -> {
                val checkboxFieldWrapper = CheckboxFieldView(context, field)
                view = checkboxFieldWrapper
                checkboxFieldWrapper
            }
            FieldType.SELECT -> {
                val selectFieldWrapper = SelectFieldView(context, field)
                view = selectFieldWrapper
                selectFieldWrapper
            }
            FieldType.TOGGLE -> {
                val switchFieldWrapper = SwitchFieldView(context, field)
                view = switchFieldWrapper
                switchFieldWrapper
            }
            FieldType.DATE -> {
                // Date and picture views take the fragment and a fresh request code, e.g. the
                // first such field gets 1000 and the next 1001.
                val dateFieldWrapper = DateFieldView(fragment, field, requestCodeCounter.getAndIncrement())
                view = dateFieldWrapper
                dateFieldWrapper
            }
            FieldType.PICTURES -> {
                // Any subtype other than VARIABLE, null included, gives the profile pictures view.
                if (field.subtype == FieldSubtype.VARIABLE) {
                    val variablePicturesFieldWrapper = VariablePicturesFieldView(fragment, field, requestCodeCounter.getAndIncrement())
                    view = variablePicturesFieldWrapper
                    variablePicturesFieldWrapper
                } else {
                    val profilePicturesFieldWrapper = ProfilePicturesFieldView(fragment, field, requestCodeCounter.getAndIncrement())
                    view = profilePicturesFieldWrapper
                    profilePicturesFieldWrapper
                }
            }
            FieldType.SLIDER -> {
                val sliderFieldWrapper = SliderFieldView(context, field)
                view = sliderFieldWrapper
                sliderFieldWrapper
            }
            FieldType.SLIDER_LABELED -> {
                val sliderLabeledFieldWrapper = SliderLabeledFieldView(context, field)
                view = sliderLabeledFieldWrapper
                sliderLabeledFieldWrapper
            }
            null -> {
                Timber.w("Unknown type: ${field.type}")
                return
            }
        }

        // Each call registers its wrapper and listener, replacing any earlier one, just as
        // fieldViews below is overwritten on every call.
        fieldWrappers[field.name] = fieldWrapper
        // Routes the wrapper's changes into onFieldValueChanged, which reruns both rule passes.
        fieldWrapper.onValueChangeListener = { onFieldValueChanged(it) }

        // Views that are not full width get spacing_200 on left, top and right, with no bottom
        // padding.
        if (!fieldWrapper.isFullWidth) {
            val paddingDefault = view.resources.getDimensionPixelSize(R.dimen.spacing_200)
            view.setPadding(paddingDefault, paddingDefault, paddingDefault, 0)
        }

        // The id comes from the counter, not from resources; the tag carries the name with a
        // prefix, e.g. "field:email" for a field named email.
        view.id = viewIdCounter.getAndIncrement()
        view.tag = "field:" + field.name
        fieldViews[field.name] = view
        viewGroup.addView(view)
        // Runs only once the view is in its parent.
        fieldWrapper.onViewAdded()
    }

    /**
     * True when every visible non-section field passes: required true needs isValid(), required
     * null needs a non-null value, required false always passes. Example: one visible field with
     * required null and value null makes it false. Hidden fields are skipped, and with none left
     * the empty list gives true.
     */
    val isActionButtonEnabled: Boolean
        get() {
            return buildMap {
                fieldWrappers.forEach { entry ->
                    fieldViews[entry.key]?.let { view ->
                        if (view.visibility == View.VISIBLE && entry.value !is SectionTitleFieldView) {
                            put(entry.key, entry.value)
                        }
                    }
                }
            }.map { (_, wrapper) ->
                (wrapper.field?.required == true && wrapper.isValid()) ||
                        (wrapper.field?.required == null && wrapper.value != null) ||
                        wrapper.field?.required == false
            }.all { it }
        }

    /**
     * A non-null answer must be both a FieldView and a View, or the casts throw
     * ClassCastException. It is registered like in addField but gets the given field assigned and
     * receives no id, tag or padding. Returns the host's object or null.
     */
    private fun bindField(field: Field): Any? =
            findField(field)?.also { found ->
                val fieldWrapper = found as FieldView<*>
                fieldWrappers[field.name] = fieldWrapper
                fieldWrapper.onValueChangeListener = { onFieldValueChanged(it) }
                fieldViews[field.name] = found as View
                fieldWrapper.field = field
                fieldWrapper.onViewAdded()
            }

    private fun findField(field: Field): Any? = formFieldInterface.getField(field)

    /**
     * Runs the all-rules pass, then the any-rules pass, then the host refresh, so
     * isActionButtonEnabled, which reads visibility, sees the updated state. A field with both
     * kinds of rules ends up with the any-rules outcome, as that pass runs second.
     */
    internal fun onFieldValueChanged(view: FieldView<*>) {
        Timber.v("onFieldValueChanged ${view::class.java.simpleName} ${view.value}")
        processDisplayRules()
        processDisplayRulesAny()
        formFieldInterface.invalidateActionButtonState()
    }

    /**
     * Covers only fields with non-null displayRulesAny, such as sections after buildSection.
     * Example: rules [r1, r2] with only r2 met leaves the field shown.
     */
    private fun processDisplayRulesAny() {
        fieldWrappers.values.mapNotNull { it.field }.filter { it.displayRulesAny != null }.forEach { field ->
            // Shown when there are no rules or at least one of them is satisfied
            val shouldShow = field.displayRulesAny?.isEmpty() == true ||
                    field.displayRulesAny?.map { isValueRuleStatisfied(it) || isChoiceRuleSatisfied(it) }?.any { it } == true

            // Visibility changes, and the host is told, only on an actual flip; hidden views
            // become GONE and take no layout space.
            fieldViews[field.name]?.let { view ->
                val isVisible = view.visibility == View.VISIBLE
                if (isVisible != shouldShow) {
                    view.visibility = if (shouldShow) View.VISIBLE else View.GONE
                    formFieldInterface.onViewVisibilityChanged(view)
                }
            }
        }
    }

    private fun processDisplayRules() {
        // All rules must hold, and an empty list shows the field because all on an empty list is
        // true; fields with null displayRules are left as they are. Example: r1 met but r2 not
        // gives GONE.
        fieldWrappers.values.mapNotNull { it.field }.filter { it.displayRules != null }.forEach { field ->
            val shouldShow = field.displayRules?.map { isValueRuleStatisfied(it) || isChoiceRuleSatisfied(it) }?.all { it } ?: false

            fieldViews[field.name]?.let { view ->
                val isVisible = view.visibility == View.VISIBLE
                if (isVisible != shouldShow) {
                    view.visibility = if (shouldShow) View.VISIBLE else View.GONE
                    formFieldInterface.onViewVisibilityChanged(view)
                }
            }
        }

    }

    /**
     * A null or blank rule value never matches; otherwise the named wrapper's current value must
     * equal it, and a name with no wrapper fails.
     */
    private fun isValueRuleStatisfied(rule: DisplayRule) =
            !rule.value.isNullOrBlank() && fieldWrappers[rule.name]?.value == rule.value

    /**
     * The named wrapper's value must be a List holding rule.includes as one element; a non-list
     * value or a missing wrapper gives false.
     */
    private fun isChoiceRuleSatisfied(rule: DisplayRule) =
            !rule.includes.isNullOrEmpty() && (fieldWrappers[rule.name]?.value as? List<*>)?.contains(rule.includes) ?: false

    /**
     * Collects responses of visible fields only. A Map response is spread into entries keyed by
     * each key's string form, and any other response goes under the field's name; a later entry
     * with the same key overwrites an earlier one. Being a HashMap, its order does not follow the
     * form.
     */
    val formValues: Map<String, Any?>
        get() {
            val map = hashMapOf<String?, Any?>()

            fieldWrappers
                    .filter { fieldViews[it.key]?.visibility == View.VISIBLE }
                    .values
                    .forEach {
                        val response = it.getResponse()
                        if (response is Map<*, *>) {
                            for (entry in response) {
                                map[entry.key.toString()] = entry.value!!
                            }
                        } else {
                            val field = it.field
                            map[field?.name] = response
                        }
                    }

            @Suppress("UNCHECKED_CAST")
            return map as Map<String, Any?>
        }

    /**
     * Counts as non-empty only when some value is a non-empty Collection or Map; other non-null
     * values such as strings are passed over. Example: {name: "a", tags: []} gives true, {tags:
     * ["x"]} gives false.
     */
    val isEmpty: Boolean
        get() {
            val formValues = formValues
            val filteredFormValues = formValues.filter { entry -> entry.value != null }
            if (filteredFormValues.isNotEmpty()) {
                filteredFormValues.forEach {
                    it.value.also { value ->
                        when (value) {
                            is Collection<*> -> if (value.isNotEmpty()) return false
                            is Map<*, *> -> if (value.isNotEmpty()) return false
                            else -> Unit
                        }
                    }
                }
            }
            return true
        }

    /**
     * Returns the placed view for that name, or null when none was built or bound.
     */
    fun getField(name: String) = fieldViews[name]
}
