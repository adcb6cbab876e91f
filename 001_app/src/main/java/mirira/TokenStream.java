package mirira;

/**
 * The base of mirira's facade over a layout node (NodeAdapter); nothing reads a member of it, so
 * it has none.
 */
class TokenStream {
}
