package app.activity.model

/**
 * Gives the title of the date picker dialog.
 */
interface DatePickerTitleProvider {
    fun title(): String
}
