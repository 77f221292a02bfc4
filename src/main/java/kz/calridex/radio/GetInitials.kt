package kz.calridex.radio

/**
 * The upper-case first letters of the name's first two words; a blank name gives "?".
 */
fun getInitials(name: String): String {
    val words = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    if (words.isEmpty()) return "?"
    return words.take(2).joinToString("") { it.take(1) }.uppercase()
}
