package app.feature.calculator.util

/**
 * The money entry's calculator: an expression of whole amounts with + - × ÷ worked out (× and ÷
 * first), and amounts shown as rupiah read back as plain numbers.
 */
object AmountUtils {

    fun parseAmount(expression: String): Double {
        val terms = Regex("[+\\-×÷]|[0-9.]+").findAll(expression.replace(" ", "")).map { it.value }.toList()
        var total = 0.0
        var sign = 1.0
        var product = Double.NaN
        var operator = ""
        for (term in terms) {
            when (term) {
                "+", "-" -> {
                    total += sign * product
                    product = 0.0
                    sign = if (term == "+") 1.0 else -1.0
                    operator = ""
                }
                "×", "÷" -> operator = term
                else -> {
                    val value = term.toDouble()
                    product = when (operator) {
                        "×" -> product * value
                        "÷" -> product / value
                        else -> value
                    }
                }
            }
        }
        return total + sign * product
    }

    fun evaluate(expression: String) = parseAmount(expression)

    /** "Rp 15.000" gives "15000"; "∞" and "NaN" stay as they are. */
    fun unformat(text: String): String {
        if (text.contains("∞")) return "∞"
        if (text.contains("NaN")) return "NaN"
        return text.filter { it.isDigit() || it == ',' || it == '-' }.replace(',', '.')
    }

    fun stripFormatting(text: String) = unformat(text)
}
