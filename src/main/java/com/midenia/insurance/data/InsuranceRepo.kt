/*
 * Holds constant strings for a quote web page: JavaScript snippets that hide page parts or open
 * the close-command URL, the allowed domains, and URL templates for new and retrieved quotes.
 */
package com.midenia.insurance.data

object InsuranceRepo {

    val closeWebViewUrl = "htcmd://closeWebView"

    /**
     * Navigates only when some element has class systemTitleText. closeWebViewUrl must stay
     * declared above this line, or this string would read it before it is set.
     */
    val checkQuotesExistCommand = "if (document.getElementsByClassName('systemTitleText').length > 0) {window.location.href = \"${InsuranceRepo.closeWebViewUrl}\"}"

    val email: String = "email"

    /**
     * The try/catch turns a missing element into a silent no-op instead of a script error.
     */
    val hideFooterCommand: String = "try {document.getElementsByClassName('sectionFooter')[0].style.display = 'none';} catch (err) {}"

    val hideHeaderCommand: String = "try {document.getElementsByClassName('sectionHeader')[0].style.display = 'none';document.querySelector('#siteContent > div.sectionCenter > div > div:nth-child(3)').style.display = 'none';document.getElementsByClassName('divSelectRetrieveSystem')[0].style.paddingTop = '15px';} catch (err) {}"

    val hideLogoCommand: String = "try {document.getElementById('quotezoneHeaderMobile').style.display = 'none';} catch (err) {}"

    val id = "YOUR_QUOTEZONE_ID"

    val memberId: String = "memberId"

    val sourceId = "P0001H0001R0001L0001"

    val allowedDomains: List<String> = listOf("financials.quotezone.co.uk", "wl4.quotezone.co.uk")

    val newQuoteUrlTemplate: String = "https://financials.quotezone.co.uk/car/index.php?id=$id&memberID=$memberId&email=$email&device=0&regnum=&sourceID=$sourceId"

    val completeQuoteParam = listOf("page=6", "viewAll")

    val retrieveQuoteTemplate: String = "https://financials.quotezone.co.uk/retrieve/index.php?id=$id&memberID=$memberId"

    val retrieveUrlIndicator = "retrieve"
}
