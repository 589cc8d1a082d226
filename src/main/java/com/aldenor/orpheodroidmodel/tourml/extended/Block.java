package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Element;

/**
 * A block of the home screen; its properties say what it shows and what a tap opens.
 */
public class Block extends Element {
}
