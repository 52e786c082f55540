package max

// Objects BaseContactsListFragment creates in onViewCreated and keeps in public fields. Nothing
// reads them, so they carry no members.

class FavouritesFilter

class SearchFilter

class ContextFilter

class SyncFilter

class GroupSelection

class SortFilter

class TypeFilter
