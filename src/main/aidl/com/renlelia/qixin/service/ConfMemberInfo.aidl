package com.renlelia.qixin.service;

parcelable ConfMemberInfo;
