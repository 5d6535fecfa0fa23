package com.midenia.dutch

/**
 * Topic positions of the three parts of the Dutch (CBR) mock: hazard perception is topic 0, the
 * knowledge (kennis) and insight (inzicht) parts share the other topics.
 */
object DutchTopics {
    val hazardPerceptionTopics: List<Int> = listOf(0)
    val kennisTopics: List<Int> = (1..6).toList()
    val inzichtTopics: List<Int> = (7..13).toList()
}
