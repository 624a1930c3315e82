/*
 * An empty final class with no fields, constructors or methods.
 */
package com.mm.switchphone.andserver.plugin.generator;

public final class Fpdccnmzjs {
}
