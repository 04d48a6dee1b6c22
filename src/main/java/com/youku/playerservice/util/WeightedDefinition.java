package com.youku.playerservice.util;

/**
 * Lower weight sorts first in Collections.sort.
 */
final class WeightedDefinition implements Comparable<WeightedDefinition> {

    /**
     * The higher the value is, the less importance the definition has.
     */
    public int weight;
    public String name;

    @Override
    public final int compareTo(WeightedDefinition another) {
        return compareByWeight(another);
    }

    public WeightedDefinition(String name, int weight) {
        this.weight = weight;
        this.name = name;
    }

    private int compareByWeight(WeightedDefinition another) {
        // Subtraction cannot overflow at the small weights used here, 0 to 5.
        return weight - another.weight;
    }

}
