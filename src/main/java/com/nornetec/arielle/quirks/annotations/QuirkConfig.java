package com.nornetec.arielle.quirks.annotations;

import com.nornetec.arielle.model.types.Product;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Products a quirk plugin runs for. An empty list means every product.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QuirkConfig {
  Product[] value() default {};
}
