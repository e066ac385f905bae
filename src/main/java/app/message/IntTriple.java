/*
 * Holds three boxed integers; the constructor takes only first and third and fixes second at 0.
 */
package app.message;

public final class IntTriple {
    public final Integer first;
    public final Integer second;
    public final Integer third;
    
    public IntTriple(Integer first, Integer third) {
        this.first = first;
        this.second = 0;
        this.third = third;
    }
}
