package com.jetbrains.rust.rover.only

// Order of the items in the New group
internal val NEW_GROUP_LAYOUT: List<RsMenuItem> = rsMenuLayout {
    actions(
        "Rust.NewRustFile",
        "NewDir",
        "Rust.NewRustModule",
        "Rust.NewCargoCrate",
        "NewFile",
        "NewScratchFile",
    )
    // Actions not named in this layout land here, between the listed Rust items and the separator.
    thirdPartyActions()
    separator()
    actions("NewWebDevelopment", "NewFromTemplate")
}
