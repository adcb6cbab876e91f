package layout.ports.placement;

/**
 * The step that maps each object to itself ({@link IdentityMapper}).
 */
class MappingBuilder {
}
