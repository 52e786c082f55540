package max

/**
 * Turns the stored additional identities into their E.164 numbers for the business SIM screen,
 * and keeps the latest list in the view model.
 */
class IdentitiesMapper(private val viewModel: BusinessSimViewModel) : (List<AdditionalIdentity>) -> List<String> {
    override fun invoke(identities: List<AdditionalIdentity>): List<String> {
        val numbers = identities.map { it.e164Number }
        viewModel.identities = numbers
        return numbers
    }
}
