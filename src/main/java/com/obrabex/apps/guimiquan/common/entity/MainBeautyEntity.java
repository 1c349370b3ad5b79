package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

/**
 * A beauty-secret item of the main feed. MainEntity takes it in a constructor but keeps nothing
 * from it, so it carries no fields.
 */
public class MainBeautyEntity implements Serializable {

    /**
     * Kept fixed so stored instances stay readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;
}
