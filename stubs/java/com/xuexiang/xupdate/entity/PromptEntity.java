// Stands in for com.xuexiang.xupdate.entity.PromptEntity: the prompt's look; nothing is configured here.
package com.xuexiang.xupdate.entity;

public class PromptEntity {
}
