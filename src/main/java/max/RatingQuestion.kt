package max

/** One question on the rating page; RatingStarsFragment shows [text] above the stars. */
enum class RatingQuestion(val text: String) {
    OVERALL("Overall, how would you rate the app?"),
    CHAT("How would you rate chat?"),
    CALL("How would you rate calling?"),
    MEETINGS("How would you rate meetings?"),
    CONTACTS("How would you rate contacts?")
}
